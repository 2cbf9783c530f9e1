/*
 * Turns each scan broadcast into exactly one outcome for the current callback, then drops that
 * callback so it fires only once.
 */
package cn.rentatec.cwpda.cw.infrared

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import cn.rentatec.cwpda.InfraredScannerCallback

class InfraredScannerReceiver : BroadcastReceiver() {
    /**
     * While this is null, broadcasts are only logged.
     */
    var callback: InfraredScannerCallback? = null;

    override fun onReceive(context: Context, intent: Intent) {
        val data = intent.getStringExtra("data")
        val state = intent.getStringExtra("SCAN_STATE")
        Log.i(TAG, "onReceive: $data")

        // A cancel state wins over any data; with no cancel and no data, the outcome is an error.
        if (state != null && state == "cancel") {
            callback?.onCancel()
        } else if (data == null) {
            callback?.onError(Exception("Scan fail"))
        } else callback?.onSuccess(data)
        // Cleared after every outcome, whichever branch ran.
        cleanCallback()
    }

    fun cleanCallback() {
        callback = null
    }

    companion object {
        const val SCAN_RESULT_BROADCAST = "com.scanner.broadcast"
        const val TAG = "InfraredScannerReceiver"
    }
}
