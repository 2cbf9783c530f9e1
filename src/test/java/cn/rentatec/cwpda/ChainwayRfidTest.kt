/*
 * Drives the Chainway RFID path of PdaScannerModule end to end. startRfid must reject while the
 * RFIDWithUHFUART instance's field is null, and resolve once that field holds tags. A scan then
 * sends one event per tag, under the name given to startRfidScan. stopRfid must silence later scan
 * requests until startRfid runs again.
 */
package cn.rentatec.cwpda

import cn.dormeno.ygzc.App
import com.rscja.deviceapi.RFIDWithUHFUART
import com.rscja.deviceapi.entity.UHFTAGInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChainwayRfidTest {
    private val module = RFIDWithUHFUART.getInstance()

    /**
     * Blocks until the promise returned by startRfid settles, then gives its text, such as
     * "resolved " on success.
     */
    private fun startRfid() = App.js.call("PdaScannerModule", "startRfid")!!.also { promise ->
        App.idleUntil { promise.isSettled }
    }.toString()

    @Test
    fun initScanStopAndFree() {
        App.start("chainway")
        module.field = null
        assertEquals("rejected UNKNOWN: 初始化失败", startRfid())
        module.field = mutableListOf(UHFTAGInfo("E2000001"), UHFTAGInfo("E2000002"))
        assertEquals("resolved ", startRfid())

        App.js.call("PdaScannerModule", "startRfidScan", "tags")
        assertEquals("tags {code=2, message=success, data=[E2000001]}", App.nextEvent())
        assertEquals("tags {code=2, message=success, data=[E2000002]}", App.nextEvent())
        App.js.call("PdaScannerModule", "stopRfidScan")
        // Drains events that were already in flight when scanning stopped, so the following 500 ms
        // window checks only for new ones.
        App.eventsWithin(200)
        assertEquals(emptyList<String>(), App.eventsWithin(500))

        App.js.call("PdaScannerModule", "stopRfid")
        App.js.call("PdaScannerModule", "startRfidScan", "tags")
        assertEquals(emptyList<String>(), App.eventsWithin(500))
        assertEquals("resolved ", startRfid())
        App.js.call("PdaScannerModule", "startRfidScan", "tags")
        assertEquals("tags {code=2, message=success, data=[E2000001]}", App.nextEvent())
    }
}
