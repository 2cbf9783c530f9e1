/*
 * Checks on a Chainway brand that the loading overlay covers the infrared scanner's start-up.
 * After that, each startInfraredScan delivers one decode or cancel to JavaScript, stopInfraredScan
 * drops the next decode, and a stopped activity delivers nothing until it is restarted.
 */
package cn.rentatec.cwpda

import cn.dormeno.ygzc.App
import com.rscja.barcode.BarcodeUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChainwayBarcodeTest {
    private val scanner = BarcodeUtility.getInstance()

    @Test
    fun overlayWhileInfraredInitsThenBarcodesReachJsUntilStopped() {
        val controller = App.start("chainway")
        assertTrue(App.PDA_LOADING in App.overlays(controller.get()))
        // A stop and restart during start-up must still let the overlay clear within idleUntil's 5
        // s.
        controller.pause().stop().restart().resume()
        App.idleUntil { App.PDA_LOADING !in App.overlays(controller.get()) }

        App.js.call("PdaScannerModule", "startInfraredScan", "scan", true)
        scanner.decoded("6901234567892")
        assertEquals("INFRARED_SCAN_RESULT {code=2, message=success, data=6901234567892}", App.nextEvent())
        App.js.call("PdaScannerModule", "startInfraredScan", "scan", true)
        // A null decode is reported as a cancel with code 1.
        scanner.decoded(null)
        assertEquals("INFRARED_SCAN_RESULT {code=1, message=cancel}", App.nextEvent())

        App.js.call("PdaScannerModule", "startInfraredScan", "scan", true)
        App.js.call("PdaScannerModule", "stopInfraredScan")
        scanner.decoded("6901234567892")
        assertEquals(emptyList<String>(), App.eventsWithin(300))
        App.js.call("PdaScannerModule", "startInfraredScan", "scan", true)
        scanner.decoded("42")
        assertEquals("INFRARED_SCAN_RESULT {code=2, message=success, data=42}", App.nextEvent())

        // onStop closes the scanner, onRestart opens it again.
        controller.pause().stop()
        App.js.call("PdaScannerModule", "startInfraredScan", "scan", true)
        scanner.decoded("123")
        assertEquals(emptyList<String>(), App.eventsWithin(300))

        controller.restart()
        // Gives the reopened scanner 1.2 s to come up; any events from that time are discarded.
        App.eventsWithin(1200)
        App.js.call("PdaScannerModule", "startInfraredScan", "scan", true)
        scanner.decoded("123")
        assertEquals("INFRARED_SCAN_RESULT {code=2, message=success, data=123}", App.nextEvent())
    }
}
