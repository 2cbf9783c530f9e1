/*
 * Polls the reader's tag buffer every 180 ms on the Timer thread and passes each EPC found to
 * callbackRfid as a one-element array. start empties old buffered tags, begins inventory and
 * schedules polling; cancel clears the callback, stops inventory and ends the timer.
 */
package cn.rentatec.cwpda.cw.rfid

import cn.rentatec.cwpda.RfidScannerCallback
import com.rscja.deviceapi.RFIDWithUHFUART
import com.rscja.deviceapi.entity.UHFTAGInfo
import java.util.Timer
import java.util.TimerTask

class RfidReadTimer(internal val mReader: RFIDWithUHFUART) : Timer() {

    var callbackRfid: RfidScannerCallback? = null


    private val timerTask by lazy {
        object : TimerTask() {
            override fun run() {
                // At most one tag is taken per tick.
                val uhfTagInfo: UHFTAGInfo? = mReader.readTagFromBuffer()
                uhfTagInfo?.also {
                    it.epc?.also { epc ->
                        callbackRfid?.onResult(arrayOf(epc))
                    }
                }
            }
        }
    }

    fun start() {
        // 清空缓冲区
        while (mReader.readTagFromBuffer() != null) {
        }
        mReader.startInventoryTag()
        // First poll after 180 ms, then every 180 ms.
        this.schedule(timerTask, 180, 180)
    }

    override fun cancel() {
        callbackRfid = null
        mReader.stopInventory()
        super.cancel()
    }
}
