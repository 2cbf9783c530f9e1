/*
 * Shared harness for the RfidService tests. It binds a new RfidService per test, registers itself
 * as the manager's EventListener, and turns every callback into a line of text in log. Tests drive
 * the main looper through idle, idleFor or waitFor and consume the expected lines with await.
 * createReader picks up the reader handed over by onReaderCreated. readTags and settingsAndTags
 * hold the checks shared by the serial and BLE tests.
 */
package com.honeywell.rfidservice

import android.os.Looper
import cn.dormeno.ygzc.App
import com.honeywell.rfidservice.rfid.AntennaPower
import com.honeywell.rfidservice.rfid.Gen2
import com.honeywell.rfidservice.rfid.Region
import com.honeywell.rfidservice.rfid.RfidReader
import com.honeywell.rfidservice.rfid.RfidReaderException
import com.honeywell.rfidservice.rfid.TagAdditionData
import com.honeywell.rfidservice.rfid.TagReadOption
import hardware.UhfModule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Test host: binds RfidService as Android does, and records what reaches its EventListener. */
object RfidHost : EventListener {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * The list can be appended to and removed from across threads; await removes entries while
     * callbacks append them.
     */
    val log = CopyOnWriteArrayList<String>()
    @Volatile var reader: RfidReader? = null
    private var controller: ServiceController<RfidService>? = null
    val service get() = controller!!.get()

    /** A new RfidService bound through RfidManager.create, with this listener added; the last one is destroyed. */
    fun start(): RfidManager {
        controller?.destroy()
        log.clear()
        controller = App.bindRfidService()
        var manager: RfidManager? = null
        RfidManager.create(app) { manager = it }
        // The create callback sets manager only while the main looper runs; if it is still unset
        // after idle, the !! below throws.
        idle()
        return manager!!.also { it.addEventListener(this) }
    }

    /**
     * Runs tasks already due on the main looper without moving its clock; idleFor moves the clock
     * so delayed tasks fire.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** Runs the main looper, without moving its clock, until [done] holds; fails after 5 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; events: $log" }
            idle()
            // Real time passes between rounds so work on other threads can finish and post to the
            // looper.
            Thread.sleep(10)
        }
    }

    /** Waits for [event] and takes it off the log. */
    fun await(event: String) = waitFor { log.remove(event) }

    /** Creates the reader of the connected device and waits for the one onReaderCreated hands on. */
    fun createReader(manager: RfidManager): RfidReader {
        // Only "created true" ends the wait; a failed creation times out after 5 s.
        manager.createReader()
        await("created true")
        return reader!!
    }

    fun hidden(target: Any, name: String, vararg args: Any?): Any? =
        target.javaClass.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(target, *args)

    override fun onReaderCreated(created: Boolean, reader: RfidReader?) {
        this.reader = reader
        log += "created $created"
    }

    override fun onDeviceConnected(device: Any?) { log += "connected $device" }

    override fun onDeviceDisconnected(device: Any?) { log += "disconnected $device" }

    override fun onRfidTriggered(triggered: Boolean) { log += "triggered $triggered" }

    override fun onTriggerModeSwitched(triggerMode: TriggerMode?) { log += "mode $triggerMode" }

    /** On a created reader: one round, then continuous reading with TID until stopped. */
    fun readTags(reader: RfidReader, module: UhfModule) {
        module.field += UhfModule.Tag("E20000000000000000000001", "E2801105200000000000000A")
        assertEquals(listOf("E20000000000000000000001"), reader.syncRead(10).map { it.epcHexStr })
        val rounds = LinkedBlockingQueue<List<String>>()
        reader.setOnTagReadListener { tags -> rounds += tags.map { "${it.epcHexStr} ${it.additionDataHexStr}" } }
        assertTrue(reader.read(TagAdditionData.get("TID"), TagReadOption()))
        assertEquals(listOf("E20000000000000000000001 E2801105200000000000000A"), rounds.poll(5, TimeUnit.SECONDS))
        assertTrue(reader.stopRead())
        rounds.clear()
        // Rounds that reach the listener within 300 ms after stopRead would show that reading went
        // on.
        Thread.sleep(300)
        assertEquals(0, rounds.size)
    }

    /** On a created reader: what is set is read back from the module; tag memory ops. */
    fun settingsAndTags(reader: RfidReader, module: UhfModule) {
        reader.setRegion("NA")
        val eu = reader.getEntireFreqHopTable(Region.EU)
        reader.setRegion(Region.EU)
        // Only the first two EU frequencies are kept, and the read-back must equal exactly those
        // two.
        reader.setFreqHopTable(eu.take(2))
        reader.antennaPower = arrayOf(AntennaPower(1, 2700, 2500))
        reader.session = Gen2.Session.S2
        reader.profile = 3
        assertEquals(Region.EU, reader.region)
        assertArrayEquals(eu.copyOf(2), reader.freqHopTable)
        assertEquals(listOf(1, 2700, 2500), reader.antennaPower.flatMap { listOf(it.antennaId, it.readPower, it.writePower) })
        assertEquals(Gen2.Session.S2, reader.session)
        assertEquals(3, reader.profile)
        assertEquals("${module.hardwareVersion} ${module.softwareVersion} ${module.temperature}",
            "${reader.hardwareVersion} ${reader.softwareVersion} ${reader.temperature}")

        val epc = "E20000000000000000000002"
        module.field += UhfModule.Tag(epc, "E2801105200000000000000B")
        reader.writeTagData(epc, 3, 2, "cafe", "00000000")
        // Reads two words of bank 3 from word 2; "cafe" comes back upper-case as CAFE.
        assertEquals("CAFE", reader.readTagData(epc, 3, 2, 2, "00000000"))
        // In the Gen2 reserved bank, words 0–1 hold the kill password and words 2–3 the access
        // password. This write therefore sets kill 12345678 and access 11223344.
        reader.writeTagData(epc, 0, 0, "1234567811223344", "00000000")
        reader.lockTag(epc, Gen2.LockBank.USER, Gen2.LockType.LOCK, "11223344")
        // With the USER bank locked, this write with 00000000 is refused, and the same write with
        // 11223344 succeeds.
        assertThrows(RfidReaderException::class.java) { reader.writeTagData(epc, 3, 0, "BEEF", "00000000") }
        reader.writeTagData(epc, 3, 0, "BEEF", "11223344")
        assertThrows(RfidReaderException::class.java) { reader.killTag(epc, "00000000") }
        reader.killTag(epc, "12345678")
        assertEquals(0, reader.syncRead(10).count { it.epcHexStr == epc })

        // The private carrier test takes a first argument and a frequency, both stored on the
        // module as given; stopping the test clears them.
        hidden(reader, "startCarrierTest", 3, eu[1])
        assertEquals(listOf(3, eu[1]), module.carrier.toList())
        hidden(reader, "stopCarrierTest")
        assertEquals(null, module.carrier)
    }
}
