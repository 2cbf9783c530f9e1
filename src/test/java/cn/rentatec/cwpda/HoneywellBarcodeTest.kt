/*
 * Checks the Honeywell barcode path. The PDA_LOADING overlay stays on the started activity until
 * infrared setup finishes. Decoded barcodes reach JavaScript as INFRARED_SCAN_RESULT events only
 * between startInfraredScan and stopInfraredScan. Lifecycle steps decide whether the scanner can
 * still be used.
 */
package cn.rentatec.cwpda

import cn.dormeno.ygzc.App
import com.honeywell.aidc.BarcodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HoneywellBarcodeTest {

    @Test
    fun overlayWhileInfraredInitsThenBarcodesReachJsUntilStopped() {
        val controller = App.start("honeywell")
        assertTrue(App.PDA_LOADING in App.overlays(controller.get()))
        App.idleUntil { App.PDA_LOADING !in App.overlays(controller.get()) }

        App.js.call("PdaScannerModule", "startInfraredScan", "scan", true)
        BarcodeReader.decode("6901234567892")
        assertEquals("INFRARED_SCAN_RESULT {code=2, message=success, data=6901234567892}", App.nextEvent())
        // A decode with no data still yields an event, with code -1 instead of a result.
        BarcodeReader.decode(null)
        assertEquals("INFRARED_SCAN_RESULT {code=-1, message=No barcode decoded}", App.nextEvent())
        App.js.call("PdaScannerModule", "stopInfraredScan")
        BarcodeReader.decode("6901234567892")
        assertEquals(emptyList<String>(), App.eventsWithin(300))

        // onStop only stops scanning; onDestroy closes the scanner.
        controller.pause().stop()
        // After pause and stop, scanning can be started again on the same activity, so the scanner
        // was kept open.
        App.js.call("PdaScannerModule", "startInfraredScan", "scan", true)
        BarcodeReader.decode("123")
        assertEquals("INFRARED_SCAN_RESULT {code=2, message=success, data=123}", App.nextEvent())
        controller.destroy()
        BarcodeReader.decode("123")
        assertEquals(emptyList<String>(), App.eventsWithin(300))
    }
}
