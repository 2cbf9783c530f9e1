/*
 * Drives a 2D barcode module through BarcodeUtility and passes its results to callers through a
 * broadcast receiver. startInfrared configures and opens the module on a worker thread, then posts
 * onFinish to the main thread one second later. startInfraredScan registers the receiver once,
 * attaches the callback and can trigger a scan. stopInfraredScan stops and closes the module and
 * drops the callback, while stopInfrared also unregisters the receiver. The infraredStarted flag
 * links these calls: while it is set, each immediate scan reopens the module that stopInfraredScan
 * closed.
 */
package cn.rentatec.cwpda.cw.infrared

import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import cn.rentatec.cwpda.InfraredInitCallback
import cn.rentatec.cwpda.InfraredManager
import cn.rentatec.cwpda.InfraredScannerCallback
import com.rscja.barcode.BarcodeUtility
import java.util.concurrent.Executors

class CwInfraredManagerImpl(private val context: Context) : InfraredManager {

    private var infraredScannerReceiver: InfraredScannerReceiver? = null

    /**
     * Set from startInfrared until stopInfrared; stopInfraredScan closes the module in between.
     */
    private var infraredStarted = false

    private val barcodeUtility by lazy {
        BarcodeUtility.getInstance()
    }

    private val executors by lazy { Executors.newFixedThreadPool(3) }

    private fun initSetting() {
        barcodeUtility.setOutputMode(context, 2)
        // The action and the "data" extra key must match what InfraredScannerReceiver listens for
        // and reads, or results never reach the callback.
        barcodeUtility.setScanResultBroadcast(
            context,
            InfraredScannerReceiver.SCAN_RESULT_BROADCAST,
            "data"
        )
        // The module is opened before the remaining settings are applied.
        barcodeUtility.open(context, BarcodeUtility.ModuleType.BARCODE_2D)
        barcodeUtility.setReleaseScan(context, false)
        barcodeUtility.setScanFailureBroadcast(context, false)
        barcodeUtility.enableContinuousScan(context, false)
        barcodeUtility.enablePlayFailureSound(context, true)
        barcodeUtility.enablePlaySuccessSound(context, true)
        barcodeUtility.enableEnter(context, false)
        barcodeUtility.setBarcodeEncodingFormat(context, 1)
    }

    override fun startInfrared(callback: InfraredInitCallback) {
        // onStart runs on the calling thread, but onFinish is posted here so it always runs on the
        // main thread.
        val handler = Handler(Looper.getMainLooper())
        infraredStarted = true

        callback.onStart()

        executors.execute {
            initSetting()
            // The delay counts from when initSetting returns; if initSetting throws, onFinish is
            // never posted.
            handler.postDelayed({
                callback.onFinish()
            }, 1000)
        }
    }

    override fun startInfraredScan(scanImmediately: Boolean, callback: InfraredScannerCallback) {
        // The receiver is registered only once, so repeated calls just swap the callback.
        if (infraredScannerReceiver == null) {
            infraredScannerReceiver = InfraredScannerReceiver()
            val filter = IntentFilter()
            filter.addAction(InfraredScannerReceiver.SCAN_RESULT_BROADCAST)
            context.registerReceiver(infraredScannerReceiver, filter)
        }
        // The receiver clears its callback after each delivery, so each scan needs a new call
        // here.
        infraredScannerReceiver?.callback = callback

        // With scanImmediately false, the receiver is armed but no scan is triggered from here.
        if (scanImmediately) {
            // The module is reopened because stopInfraredScan closes it; if startInfrared has not
            // run, the module is not opened here.
            if (infraredStarted) barcodeUtility.open(context, BarcodeUtility.ModuleType.BARCODE_2D)
            barcodeUtility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D)
        }
    }

    override fun stopInfraredScan() {
        barcodeUtility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D)
        barcodeUtility.close(context, BarcodeUtility.ModuleType.BARCODE_2D)

        // The receiver stays registered, but a late broadcast now reaches no callback.
        infraredScannerReceiver?.cleanCallback()
    }

    override fun stopInfrared() {
        infraredStarted = false
        barcodeUtility.close(context, BarcodeUtility.ModuleType.BARCODE_2D)

        // Setting the field to null lets the next startInfraredScan register a fresh receiver.
        infraredScannerReceiver?.also {
            context.unregisterReceiver(it)
            infraredScannerReceiver = null
        }
    }

}
