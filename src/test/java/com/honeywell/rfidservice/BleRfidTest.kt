/*
 * Exercises RfidManager and RfidReader against a BLE sled from Comm_Bluetooth. Each test binds a
 * fresh service through RfidHost.start, connects by MAC and waits on the events RfidHost logs. The
 * @Before puts the sled in range, and the @After takes it away, which drops any link it still has.
 * The tests cover connecting, automatic reconnection, sled-only controls, trigger broadcasts,
 * restoring region and frequencies from the sled's flash frame, and firmware and OTA files.
 */
package com.honeywell.rfidservice

import android.app.Application
import android.content.Intent
import android.view.KeyEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bth.api.cls.Comm_Bluetooth
import com.honeywell.HoneyCMDHelper
import com.honeywell.rfidservice.RfidHost.await
import com.honeywell.rfidservice.RfidHost.createReader
import com.honeywell.rfidservice.RfidHost.idle
import com.honeywell.rfidservice.RfidHost.idleFor
import com.honeywell.rfidservice.RfidHost.waitFor
import com.honeywell.rfidservice.rfid.FreqHopTable
import com.honeywell.rfidservice.rfid.Region
import hardware.UhfModule
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The library on any other device: the module is inside a sled reached over BLE. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleRfidTest {
    private val mac = "00:15:83:0A:1B:2C"
    private val module = UhfModule("HW-5300", "SW-2.0", 38.0f)
    private val sled = Comm_Bluetooth.Sled(mac, module)

    @Before
    fun sledInRange() = Comm_Bluetooth.inRange(sled)

    @After
    fun sledGone() = Comm_Bluetooth.inRange(null)

    /**
     * connect only starts the link; the device counts as connected once the "connected <mac>"
     * event arrives.
     */
    private fun connect(manager: RfidManager) {
        assertTrue(manager.connect(mac))
        await("connected $mac")
    }

    @Test
    fun connectByMacReadAndDisconnect() {
        val manager = RfidHost.start()
        // A null address, an address that is not a string, and a MAC other than that of the sled
        // in range are each refused by connect.
        assertFalse(manager.connect(null))
        assertFalse(manager.connect(42))
        assertFalse(manager.connect("00:00:00:00:00:01"))
        assertTrue(manager.connect(mac))
        assertEquals(ConnectionState.STATE_CONNECTING, manager.connectionState)
        await("connected $mac")
        assertEquals(ConnectionState.STATE_CONNECTED, manager.connectionState)
        val reader = createReader(manager)
        assertTrue(manager.readerAvailable())

        RfidHost.readTags(reader, module)

        assertTrue(manager.disconnect())
        await("disconnected $mac")
        assertEquals(ConnectionState.STATE_DISCONNECTED, manager.connectionState)
        assertFalse(reader.available())
    }

    @Test
    fun autoReconnectRetriesEveryThreeSecondsUntilTurnedOff() {
        val manager = RfidHost.start()
        connect(manager)
        createReader(manager)
        manager.setAutoReconnect(true)
        // Taking the sled out of range drops the link, which starts the auto-reconnect retries.
        Comm_Bluetooth.inRange(null)
        await("disconnected $mac")
        // One retry period passes with no sled, so the attempt fails and the manager stays
        // disconnected.
        idleFor(3000)
        assertFalse(manager.isConnected)
        Comm_Bluetooth.inRange(sled)
        idleFor(3000)
        await("connected $mac")
        // After reconnecting, the reader is created again without any call to createReader.
        await("created true")

        manager.setAutoReconnect(false)
        Comm_Bluetooth.inRange(null)
        await("disconnected $mac")
        Comm_Bluetooth.inRange(sled)
        // Two retry periods pass with the sled in range, yet with auto-reconnect off no connection
        // is made.
        idleFor(6000)
        assertFalse(manager.isConnected)
    }

    @Test
    fun settingsAndTagOperations() {
        val manager = RfidHost.start()
        connect(manager)
        RfidHost.settingsAndTags(createReader(manager), module)
    }

    @Test
    fun sledControls() {
        val manager = RfidHost.start()
        connect(manager)
        manager.triggerMode = TriggerMode.BARCODE_SCAN
        assertEquals(1, sled.mode)
        assertEquals(TriggerMode.BARCODE_SCAN, manager.triggerMode)
        // takeIf turns a last broadcast of any other action into null, so the assertion fails
        // instead of reading another intent's extra.
        assertEquals("internal", shadowOf(RfidHost.app).broadcastIntents.last()
            .takeIf { it.action == "com.honneywell.action.TRIGGER_MODE_CHANGE" }?.getStringExtra("trigger_mode"))

        assertTrue(manager.setBeeper(true, 100, 300))
        // The times are cast to bytes: 100 stays 100, and 300 wraps to 300 − 256 = 44.
        assertArrayEquals(byteArrayOf(1, 100, 44), sled.beeper)
        sled.batteryLevel = "80"
        sled.batteryTemperature = "31.5"
        sled.batteryChargeCycle = "12"
        sled.swVersion = "BT-1.0.3"
        sled.hwVersion = "BT-HW-B"
        assertEquals("80 31.5 12 BT-1.0.3 BT-HW-B", listOf(manager.batteryLevel, manager.batteryTemperature,
            manager.batteryChargeCycle, manager.bluetoothModuleSwVersion, manager.bluetoothModuleHwVersion).joinToString(" "))
        assertTrue(manager.setLEDBlink(true))
        assertEquals(1.toByte(), sled.led)
        assertTrue(manager.enableBluetoothFota())
        assertTrue(sled.fotaStarted)
    }

    @Test
    fun scanButtonAndSledBroadcastsReachListener() {
        RfidHost.start()
        val local = LocalBroadcastManager.getInstance(RfidHost.app)
        local.sendBroadcast(Intent(HoneyCMDHelper.ACTION_HONEY_BEGIN_INVENTORY))
        local.sendBroadcast(Intent(HoneyCMDHelper.ACTION_HONEY_STOP_INVENTORY))
        local.sendBroadcast(Intent(HoneyCMDHelper.ACTION_HONEY_MODE_SWITCH).putExtra("mode", 1))
        // Sends three key events: a first press, a held repeat and a release. The expected log has
        // entries for the press and release only, so the repeat produces nothing.
        for ((action, repeat) in listOf(KeyEvent.ACTION_DOWN to 0, KeyEvent.ACTION_DOWN to 1, KeyEvent.ACTION_UP to 0)) {
            RfidHost.app.sendBroadcast(Intent(Common.ACTION_TRIGGER_KEY)
                .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_R1, repeat)))
        }
        idle()
        assertEquals(listOf("triggered true", "triggered false", "mode BARCODE_SCAN", "triggered true", "triggered false"),
            RfidHost.log)
    }

    @Test
    fun regionAndFrequenciesRestoredFromSledFlash() {
        val manager = RfidHost.start()
        // Builds a 34-byte flash frame. Bytes 0 and 1 hold the 0x55 0xAA header, byte 2 holds the
        // region's ordinal, and the bytes from 3 on hold a bit mask over
        // FreqHopTable.ALL_AVAILABLE.
        val frame = ByteArray(34).also { it[0] = 0x55; it[1] = 0xAA.toByte(); it[2] = Region.EU.ordinal.toByte() }
        // The frequency at index i sets bit i % 8 of byte 3 + i / 8; for example, index 10 sets
        // bit 2 of byte 4. Adding acts as OR only because each frequency has its own bit.
        for (f in listOf(866300, 867500)) FreqHopTable.ALL_AVAILABLE.indexOf(f).let { frame[3 + it / 8] = (frame[3 + it / 8] + (1 shl it % 8)).toByte() }

        // A frame of the wrong length is asked for five times, then nothing is applied.
        sled.flash = frame.copyOf(33)
        connect(manager)
        idleFor(1000)
        waitFor { sled.flashReads == 5 }
        createReader(manager)
        // A region id past the known regions applies nothing.
        sled.flash = frame.copyOf().also { it[2] = 200.toByte() }
        manager.disconnect()
        connect(manager)
        idleFor(1000)
        // Common.regionId takes the unknown id, yet the module keeps region 0 and an empty hop
        // table.
        waitFor { Common.regionId == 200 }
        createReader(manager)
        assertEquals(0, module.region)
        assertArrayEquals(intArrayOf(), module.hopTable)

        sled.flash = frame
        manager.disconnect()
        connect(manager)
        idleFor(1000)
        // The bound service's private mHasReadFlash flag shows the valid frame was read before the
        // reader is created.
        waitFor { RfidService::class.java.getDeclaredField("mHasReadFlash").apply { isAccessible = true }.get(RfidHost.service) == true }
        createReader(manager)
        assertEquals(Region.EU.ordinal, module.region)
        assertArrayEquals(intArrayOf(866300, 867500), module.hopTable)
    }

    @Test
    fun firmwareUpdateAndOtaChecksum() {
        val manager = RfidHost.start()
        connect(manager)
        val firmware = File(RfidHost.app.filesDir, "fw.bin").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val progress = mutableListOf<Int>()
        assertTrue(manager.firmwareUpdate(firmware.path) { progress += it })
        // Expects one progress report per step. As arithmetic, 1024 of 3000 bytes truncates to 34
        // %, 2048 to 68 %, and the end gives 100.
        assertEquals(listOf(34, 68, 100), progress)
        assertArrayEquals(firmware.readBytes(), module.firmware)

        val ota = File(RfidHost.app.filesDir, "ota.bin").apply { writeBytes(byteArrayOf(1, 2, 0xFF.toByte(), 2)) }
        assertTrue(manager.otaFileChecksum(ota.path))
        ota.writeBytes(byteArrayOf(1, 2, 0xFF.toByte(), 3))
        // Changing only the last byte makes the same file fail the checksum.
        assertFalse(manager.otaFileChecksum(ota.path))
    }
}
