/*
 * Drives a Honeywell AIDC barcode reader through the InfraredManager lifecycle. startInfrared
 * creates the AidcManager asynchronously, opens a reader, attaches the shared listener and applies
 * decoder settings, then reports finish on the main thread. startInfraredScan points that listener
 * at the caller's callback and may claim the reader. stopInfraredScan detaches the callback and
 * releases the reader, and stopInfrared closes both the reader and the manager. A scan call made
 * before the create callback has run finds a null reader, so it cannot claim.
 */
package cn.rentatec.cwpda.honeywell.infrared

import android.content.Context
import android.os.Handler
import android.os.Looper

import cn.rentatec.cwpda.InfraredInitCallback
import cn.rentatec.cwpda.InfraredManager
import cn.rentatec.cwpda.InfraredScannerCallback

import com.honeywell.aidc.AidcManager
import com.honeywell.aidc.BarcodeReader
import com.honeywell.aidc.UnsupportedPropertyException

class HoneywellInfraredManagerImpl(private val context: Context) : InfraredManager {

    private var mAidcManager: AidcManager? = null
    private var mBarcodeReader: BarcodeReader? = null
    /**
     * One listener instance serves the reader for its whole lifetime; only its callback changes
     * between scans.
     */
    private val mScanListener: HoneywellBarcodeListener by lazy { HoneywellBarcodeListener() }

    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    override fun startInfrared(callback: InfraredInitCallback) {
        // onStart is queued to the main thread rather than called inline.
        mHandler.post {
            callback.onStart()
        }
        try {
            AidcManager.create(context) { aidcManager ->
                mAidcManager = aidcManager

                mBarcodeReader = aidcManager.createBarcodeReader()
                initSetting(mBarcodeReader!!)

                // onFinish is posted 100 ms after the settings are applied, on the main thread.
                mHandler.postDelayed({
                    callback.onFinish()
                }, 100)
            }
        } catch (e: Exception) {
            // If create throws, onFinish still fires, no error is passed on, and the reader stays
            // null.
            mHandler.post { callback.onFinish() }
        }
    }

    private fun initSetting(barcodeReader: BarcodeReader) {
        // register bar code event listener

        barcodeReader.addBarcodeListener(mScanListener)

        // On devices without this property the exception is swallowed, so the decoder settings
        // below are still applied.
        try {
            barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl")
        } catch (e: UnsupportedPropertyException) {
            // 设备不支持该属性时忽略
        }


        val properties = hashMapOf<String, Any>()

        //开启所需码制，禁用其余码制，code39 最大长度为 10
        properties["DEC_CODE128_ENABLED"] = true
        properties["DEC_GS1_128_ENABLED"] = true
        properties["DEC_QR_ENABLED"] = true
        properties["DEC_CODE39_ENABLED"] = true
        properties["DEC_DATAMATRIX_ENABLED"] = true
        properties["DEC_UPCA_ENABLE"] = true
        properties["DEC_EAN13_ENABLED"] = false
        properties["DEC_AZTEC_ENABLED"] = false
        properties["DEC_CODABAR_ENABLED"] = false
        properties["DEC_I25_ENABLED"] = false
        properties["DEC_PDF417_ENABLED"] = false
        properties["DEC_CODE39_MAX_LENGTH"] = 10

        properties["DEC_WINDOW_MODE"] = true
        properties["NTF_BAD_READ_ENABLED"] = true
        properties["DEC_DECODER_TIMEOUT"] = 400


        // 设置码制参数
        barcodeReader.setProperties(properties)
    }

    override fun startInfraredScan(scanImmediately: Boolean, callback: InfraredScannerCallback) {
        mScanListener.callback = callback
        if (scanImmediately) {
            try {
                // Exceptions from claim go to the same callback's onError instead of propagating
                // to the caller.
                mBarcodeReader?.claim()
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    override fun stopInfraredScan() {
        mScanListener.callback = null
        // The callback is cleared before release, so events arriving during release are dropped.
        // The reader stays open for the next claim; stopInfrared closes it.
        mBarcodeReader?.release()
    }

    override fun stopInfrared() {
        // The reader is closed before its manager; neither reference is nulled, and a later
        // startInfrared replaces both.
        mBarcodeReader?.close()
        mAidcManager?.close()
    }
}
