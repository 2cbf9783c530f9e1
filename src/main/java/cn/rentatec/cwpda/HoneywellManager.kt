/*
 * Singleton PdaManager for Honeywell devices. RFID calls are forwarded to HoneywellRfidManagerImpl
 * and infrared calls to HoneywellInfraredManagerImpl. Its lifecycle mapping differs from
 * CwPDAManager: onStop only stops the infrared scan and leaves infrared open, while onDestroy
 * closes both RFID and infrared. Start and restart both initialize infrared with the given
 * callback.
 */
package cn.rentatec.cwpda

import android.content.Context
import cn.rentatec.cwpda.honeywell.infrared.HoneywellInfraredManagerImpl
import cn.rentatec.cwpda.honeywell.rfid.HoneywellRfidManagerImpl

internal class HoneywellManager private constructor(private val applicationContext: Context) :
    PdaManager {
    companion object {
        private var instance: PdaManager? = null
        /**
         * Double-checked creation again; later calls return the first instance whatever context
         * they pass.
         */
        fun getInstance(context: Context): PdaManager {
            if (instance == null) {
                synchronized(CwPDAManager::class.java) {
                    if (instance == null) {
                        // Stores the application context so the singleton holds no reference to an
                        // activity.
                        instance = HoneywellManager(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Built lazily on first call, so only the hardware actually used gets a manager.
     */
    private val mRfidManager: RfidManager by lazy { HoneywellRfidManagerImpl(applicationContext) }
    private val mInfraredManager: InfraredManager by lazy { HoneywellInfraredManagerImpl(applicationContext) }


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
        // Infrared stays initialized across stop and restart; only the active scan ends here.
        mInfraredManager.stopInfraredScan()
    }

    override fun onDestroy() {
        mRfidManager.stopRfid()
        mInfraredManager.stopInfrared()
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onCreate() {
    }

}
