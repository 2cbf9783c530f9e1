/*
 * Runs the RFID path of PdaScannerModule on an EDA51K-0R, where the module answers on the serial
 * port registered in Reader.ports. Unlike the Chainway test, one event carries both tags of a
 * round. The test checks that stopRfidScan ends events and that a new scan name replaces the old
 * one. It also checks that stopRfid disconnects RfidManager and broadcasts RFID_POWER with powerOn
 * false.
 */
package cn.rentatec.cwpda

import cn.dormeno.ygzc.App
import cn.dormeno.ygzc.MainApplication
import com.honeywell.rfidservice.RfidManager
import com.uhf.api.cls.Reader
import hardware.UhfModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/** Honeywell's serial UHF module, through the RFID service. */
@RunWith(RobolectricTestRunner::class)
class HoneywellRfidTest {

    @Test
    fun initScanStopAndPowerOff() {
        App.start("honeywell", "EDA51K-0R")
        App.bindRfidService()
        // Registered before startRfid so that initialisation finds a module at /dev/ttyMSM1.
        Reader.ports["/dev/ttyMSM1"] = UhfModule("HW1", "SW1", 30f).apply {
            field.add(UhfModule.Tag("E2000001", "E2801100"))
            field.add(UhfModule.Tag("E2000002", "E2801100"))
        }
        val init = App.js.call("PdaScannerModule", "startRfid")!!
        App.idleUntil { init.isSettled }
        assertEquals("resolved ", init.toString())

        App.js.call("PdaScannerModule", "startRfidScan", "tags")
        assertEquals("tags {code=2, message=success, data=[E2000001, E2000002]}", App.nextEvent())
        App.js.call("PdaScannerModule", "stopRfidScan")
        App.eventsWithin(300)
        assertEquals(emptyList<String>(), App.eventsWithin(500))
        App.js.call("PdaScannerModule", "startRfidScan", "again")
        assertEquals("again {code=2, message=success, data=[E2000001, E2000002]}", App.nextEvent())
        App.js.call("PdaScannerModule", "stopRfidScan")
        // Only events still named "tags" would show that the first scan kept running; events named
        // "again" may still drain during this window.
        assertEquals(emptyList<String>(), App.eventsWithin(800).filter { it.startsWith("tags") })

        App.js.call("PdaScannerModule", "stopRfid")
        val app = MainApplication.getInstance()
        assertFalse(RfidManager.getInstance(app).isConnected)
        val power = shadowOf(app).broadcastIntents.last { it.action == "com.honeywell.intent.action.RFID_POWER" }
        assertFalse(power.getBooleanExtra("powerOn", true))
    }
}
