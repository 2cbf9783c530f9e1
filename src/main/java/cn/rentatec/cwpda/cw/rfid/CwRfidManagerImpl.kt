/*
 * Manages the UHF reader's life cycle for the app. The first startRfid hands the work to a shared
 * InitThread, whose getter stores the reader in mReader; later calls reuse that reader.
 * startRfidScan starts an RfidReadTimer on that reader, and the stop methods cancel the timer and,
 * for stopRfid, free the reader.
 */
package cn.rentatec.cwpda.cw.rfid

import android.content.Context
import cn.rentatec.cwpda.RfidInitCallback
import cn.rentatec.cwpda.RfidManager
import cn.rentatec.cwpda.RfidScannerCallback
import com.rscja.deviceapi.RFIDWithUHFUART

class CwRfidManagerImpl(private val context: Context) : RfidManager {

    private var mReader: RFIDWithUHFUART? = null

    /**
     * Lazy, so one InitThread serves the manager; calls made while it is still initialising join
     * the same queue.
     */
    private val initThread by lazy {
        InitThread { reader ->
            mReader = reader
        }
    }

    private var readTagTimer: RfidReadTimer? = null


    override fun startRfid(callback: RfidInitCallback) {
        if (mReader == null) {
            // 初始化
            // 如果读取的时候，已经初始化过了，则直接回调
            initThread.addCallback(callback)
        } else {
            callback.onStart()
            callback.onSuccess()
            callback.onFinish()
        }
    }

    override fun startRfidScan(callback: RfidScannerCallback) {
        // Without a ready reader, the call is ignored and the callback never hears back.
        mReader?.also {
            // A cancelled Timer cannot be restarted, so a new one is made for each scan session.
            if (readTagTimer == null) {
                readTagTimer = RfidReadTimer(it)
                readTagTimer!!.start()
            }
            readTagTimer?.callbackRfid = callback
        }
    }

    override fun stopRfidScan() {
        readTagTimer?.also {
            it.cancel()
            readTagTimer = null
        }
    }

    override fun stopRfid() {
        // The timer is stopped first because its task keeps reading from the reader that is freed
        // below.
        readTagTimer?.also {
            readTagTimer = null
            it.cancel()
        }

        mReader?.also {
            it.free()
        }
        // 置空，再次 startRfid 时重新初始化
        mReader = null
    }

}
