/*
 * Runs RfidManager and RfidReader against a module on the EDA51K-0R serial port. Each test sets
 * the device model, attaches the module to Reader.ports under the path from
 * Common.getSerialPortAddress, and connects with a null address. Tests cover a failed connect with
 * no module attached, reading and power control, and how a later service applies the region, hop
 * table and baud rate saved by an earlier one.
 */
package com.honeywell.rfidservice

import android.app.Application
import android.preference.PreferenceManager
import com.honeywell.rfidservice.RfidHost.await
import com.honeywell.rfidservice.RfidHost.hidden
import com.honeywell.rfidservice.RfidHost.idle
import com.honeywell.rfidservice.rfid.Region
import com.honeywell.rfidservice.rfid.RfidReader
import com.uhf.api.cls.Reader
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
import org.robolectric.shadows.ShadowBuild

/** The library on a device with the module on its serial port (EDA51K). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SerialRfidTest {
    private val module = UhfModule("HW-5300", "SW-1.2", 41.5f)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RfidHost.app)

    @Before
    fun device() {
        ShadowBuild.setDevice("EDA51K-0R")
        Reader.ports.clear()
    }

    @After
    fun detach() = Reader.ports.clear()

    /**
     * The address has the form path:baud, and only the path keys Reader.ports, e.g. /dev/ttyMSM1
     * from /dev/ttyMSM1:115200.
     */
    private fun attach() = Reader.ports.put(Common.getSerialPortAddress().substringBefore(':'), module)

    private fun connectReader(manager: RfidManager): RfidReader {
        manager.connect(null)
        await("connected null")
        return RfidHost.createReader(manager)
    }

    @Test
    fun connectReadPowerAndDisconnect() {
        val manager = RfidHost.start()
        assertTrue(manager.connect(null))
        // connect still returns true with no module attached; the failure comes later as a
        // disconnect event carrying the error name.
        await("disconnected MT_IO_ERR")
        attach()
        val reader = connectReader(manager)
        manager.setAutoReconnect(true)
        assertTrue(manager.isConnected)
        assertEquals(ConnectionState.STATE_CONNECTED, manager.connectionState)
        assertTrue(manager.readerAvailable())
        // Clearing the cached RfidManager makes getInstance bind again, and the new manager must
        // see the connection the service already holds.
        RfidManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val bound = RfidManager.getInstance(RfidHost.app)
        idle()
        assertTrue(bound.isConnected)

        RfidHost.readTags(reader, module)

        manager.setDevicePower(true)
        assertTrue(shadowOf(RfidHost.app).broadcastIntents.last().getBooleanExtra("powerOn", false))
        manager.disconnect()
        await("disconnected null")
        assertFalse(manager.isConnected)
        assertFalse(reader.available())
        // After disconnect, the reader's getters fall back to zero values.
        assertEquals(0f, reader.temperature, 0f)
        assertEquals(0, reader.profile)
    }

    @Test
    fun settingsAndTagOperations() {
        attach()
        RfidHost.settingsAndTags(connectReader(RfidHost.start()), module)
    }

    @Test
    fun savedRegionFrequenciesAndBaudRateRestoredOnNextStart() {
        attach()
        val reader = connectReader(RfidHost.start())
        reader.setRegion(Region.EU)
        reader.setFreqHopTable(listOf(866300, 867500))
        assertEquals(true, hidden(reader, "setDeviceBaudRate", 115200))
        // Clears what the module holds, so the values found after the next start must come from
        // saved settings.
        module.region = 0
        module.hopTable = intArrayOf()

        // The host still opens the port at 230400, which the module no longer answers.
        RfidHost.start().connect(null)
        await("disconnected MT_CMD_FAILED_ERR")
        // commit writes synchronously, so the next service reads the saved host baud rate.
        prefs.edit().putInt("hostBaudRate", 115200).commit()
        connectReader(RfidHost.start())
        // The port address now carries the saved 115200.
        assertEquals("/dev/ttyMSM1:115200", Common.getSerialPortAddress())
        assertEquals(Region.EU.ordinal, module.region)
        assertArrayEquals(intArrayOf(866300, 867500), module.hopTable)

        // Saved frequencies that no region has enable nothing: the table stays.
        prefs.edit().putString("__freqs", "1,2").commit()
        connectReader(RfidHost.start())
        assertArrayEquals(intArrayOf(866300, 867500), module.hopTable)
    }
}
