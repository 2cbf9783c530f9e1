/*
 * Singleton PdaManager for handheld and chainway devices. RFID calls are forwarded to
 * CwRfidManagerImpl and infrared calls to CwInfraredManagerImpl. The lifecycle hooks map onto the
 * same calls. Start and restart initialize infrared, stop ends the infrared scan and then closes
 * infrared, and destroy closes RFID.
 */
package cn.rentatec.cwpda

import android.content.Context
import cn.rentatec.cwpda.cw.infrared.CwInfraredManagerImpl
import cn.rentatec.cwpda.cw.rfid.CwRfidManagerImpl

internal class CwPDAManager private constructor(private val applicationContext: Context) :
    PdaManager {

    companion object {
        private var instance: PdaManager? = null
        /**
         * Double-checked creation: the outer check skips locking once the instance exists. The
         * inner check stops two threads that both saw null from each building an instance. The
         * context passed on later calls is ignored.
         */
        fun getInstance(context: Context): PdaManager {
            if (instance == null) {
                synchronized(CwPDAManager::class.java) {
                    if (instance == null) {
                        // Keeps the application context instead of the caller's, since the
                        // singleton outlives any single activity.
                        instance = CwPDAManager(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Each sub-manager is built on first use, so a device used only for infrared never constructs
     * the RFID manager.
     */
    private val mRfidManager: RfidManager by lazy { CwRfidManagerImpl(applicationContext) }
    private val mInfraredManager: InfraredManager by lazy { CwInfraredManagerImpl(applicationContext) }

    override fun startRfid(callback: RfidInitCallback) {
        mRfidManager.startRfid(callback)
    }

    override fun startRfidScan(callback: RfidScannerCallback) {
        mRfidManager.startRfidScan(callback)
    }

    override fun stopRfidScan() {
        mRfidManager.stopRfidScan()
    }

    override fun stopRfid() {
        mRfidManager.stopRfid()
    }

    override fun startInfrared(callback: InfraredInitCallback) {
        mInfraredManager.startInfrared(callback)
    }

    override fun startInfraredScan(scanImmediately: Boolean, callback: InfraredScannerCallback) {
        mInfraredManager.startInfraredScan(scanImmediately, callback)
    }

    override fun stopInfraredScan() {
        mInfraredManager.stopInfraredScan()
    }

    override fun stopInfrared() {
        mInfraredManager.stopInfrared()
    }

    override fun onStart(loading: InfraredInitCallback) {
        mInfraredManager.startInfrared(loading)
    }

    override fun onRestart(loading: InfraredInitCallback) {
        mInfraredManager.startInfrared(loading)
    }

    override fun onStop() {
        // The scan is stopped before infrared itself is closed.
        mInfraredManager.stopInfraredScan()
        mInfraredManager.stopInfrared()
    }

    override fun onDestroy() {
        mRfidManager.stopRfid()
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onCreate() {
    }
}
