/*
 * Adapts Honeywell's RFID service to the app's RfidManager. startRfid obtains the service manager,
 * powers the device on and connects. startRfidScan registers a SampleEventListener and asks for a
 * reader a second later; that listener then starts reading and forwards EPC strings. stopRfidScan
 * stops reading and unhooks the listeners, and stopRfid disconnects and powers off.
 */
package cn.rentatec.cwpda.honeywell.rfid

import android.content.Context
import android.os.Handler
import android.os.Looper

import cn.rentatec.cwpda.RfidInitCallback
import cn.rentatec.cwpda.RfidManager
import cn.rentatec.cwpda.RfidScannerCallback

import com.honeywell.rfidservice.EventListener
import com.honeywell.rfidservice.RfidManager as HoneywellRfidManager
import com.honeywell.rfidservice.TriggerMode
import com.honeywell.rfidservice.rfid.OnTagReadListener
import com.honeywell.rfidservice.rfid.RfidReader
import com.honeywell.rfidservice.rfid.TagAdditionData
import com.honeywell.rfidservice.rfid.TagReadData
import com.honeywell.rfidservice.rfid.TagReadOption

class HoneywellRfidManagerImpl(private val context: Context) : RfidManager {

    private var honeywellRfidManager: HoneywellRfidManager? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    override fun startRfid(callback: RfidInitCallback) {
        // The manager is created once, asynchronously; later calls reuse it and only repeat
        // power-on and connect.
        if (honeywellRfidManager == null) {
            HoneywellRfidManager.create(context) { rfidManager ->
                honeywellRfidManager = rfidManager
                // 上电
                rfidManager.setDevicePower(true)
                rfidManager.connect(null)
                // Success is reported right after connect is called; onDeviceConnected is not
                // awaited.
                callback.onSuccess()
                callback.onFinish()
            }
        } else {
            // 上电
            honeywellRfidManager!!.setDevicePower(true)
            honeywellRfidManager!!.connect(null)
            callback.onSuccess()
            callback.onFinish()
        }
    }

    private var sampleEventListener: SampleEventListener? = null

    override fun startRfidScan(callback: RfidScannerCallback) {
        // Before startRfid has stored the manager, this does nothing and no results ever arrive.
        honeywellRfidManager?.let { rfidManager ->
            // 添加监听
            sampleEventListener = SampleEventListener(callback).apply {
                rfidManager.addEventListener(this)
            }
            // createReader runs 1000 ms later on the main thread, and its reader arrives through
            // onReaderCreated.
            mainHandler.postDelayed({
                honeywellRfidManager!!.createReader()
            }, 1000)
        }
    }

    override fun stopRfidScan() {
        sampleEventListener?.let {
            it.mRfidReader?.let { rfidReader ->
                if (rfidReader.available()) {
                    rfidReader.stopRead()
                }
                rfidReader.removeOnTagReadListener(it.mOnTagReadListener)
            }
            honeywellRfidManager?.removeEventListener(it)
        }
    }

    /**
     * The manager and its reference are kept, so startRfid can power on and reconnect without
     * creating it again.
     */
    override fun stopRfid() {
        honeywellRfidManager?.let { rfidManager ->
            rfidManager.disconnect()
        }
        honeywellRfidManager?.let {
            it.setDevicePower(false)
        }
    }

    inner class SampleEventListener(private val callback: RfidScannerCallback?) : EventListener {

        var mRfidReader: RfidReader? = null
            private set

        /**
         * This is null when no callback is given, and then the reader is handed a null tag
         * listener.
         */
        val mOnTagReadListener: OnTagReadListener? = if (callback != null) {
            OnTagReadListener { datas ->
                datas?.let { tagReadDatas ->
                    val size = tagReadDatas.size
                    // Holds one EPC hex string per tag, in read order; for example, three
                    // TagReadData give a three-element array.
                    val epcList: Array<String> = Array(size, init = { "" })
                    for (i in 0 until size) {
                        epcList[i] = tagReadDatas[i].epcHexStr
                    }
                    callback.onResult(epcList)
                }
            }
        } else null

        /**
         * The reader is stored here so that stopRfidScan can stop it and detach the tag listener.
         */
        override fun onReaderCreated(created: Boolean, reader: RfidReader) {
            reader.setOnTagReadListener(mOnTagReadListener)
            mRfidReader = reader
            /**
             * 开始读标签，不读取附加数据，使用默认的 [TagReadOption]
             */
            reader.read(TagAdditionData.get("None"), TagReadOption())
        }

        override fun onDeviceConnected(device: Any?) {}

        override fun onDeviceDisconnected(device: Any?) {}

        override fun onRfidTriggered(triggered: Boolean) {}

        override fun onTriggerModeSwitched(triggerMode: TriggerMode?) {}
    }
}
