/*
 * Relays Honeywell barcode reader events to the current InfraredScannerCallback. Decoded data goes
 * to onSuccess, and a failure goes to onError as an Exception built from the event's string form.
 */
package cn.rentatec.cwpda.honeywell.infrared

import android.util.Log

import cn.rentatec.cwpda.InfraredScannerCallback

import com.honeywell.aidc.BarcodeFailureEvent
import com.honeywell.aidc.BarcodeReadEvent
import com.honeywell.aidc.BarcodeReader

/**
 * description：将条码读取结果转发给 InfraredScannerCallback
 */
class HoneywellBarcodeListener : BarcodeReader.BarcodeListener {

    /**
     * The manager sets this for each scan and clears it on stop; while it is null, events are only
     * logged or dropped.
     */
    var callback: InfraredScannerCallback? = null

    override fun onBarcodeEvent(event: BarcodeReadEvent) {
        Log.i(TAG, "onBarcodeEvent: ${event.barcodeData}")
        callback?.onSuccess(event.barcodeData)
    }

    override fun onFailureEvent(event: BarcodeFailureEvent) {
        callback?.onError(Exception(event.toString()))
    }

    companion object {
        private const val TAG = "InfraredManager"
    }
}
