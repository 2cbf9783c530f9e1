/*
 * Robolectric tests of the app on a brand that is not a PDA: the scanner module must report no PDA
 * and refuse scans, and the native event emitters must deliver events to JavaScript, or drop them
 * when given null.
 */
package cn.dormeno.ygzc

import cn.rentatec.cwpda.PdaManagerFactory
import com.facebook.react.bridge.WritableNativeMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app on a brand that is not a PDA. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun anotherBrandIsNoPdaAndGetsNoManager() {
        val activity = App.start("google").get()
        // The call returns a promise whose text shows how it settled.
        assertEquals("resolved false", App.js.call("PdaScannerModule", "isPda").toString())
        assertNull(PdaManagerFactory.getManager(activity))

        App.js.call("PdaScannerModule", "startInfraredScan", "scan", true)
        // An infrared refusal arrives as the fixed INFRARED_SCAN_RESULT event with code -2, while
        // the RFID refusal uses the event name the caller passed.
        assertEquals("INFRARED_SCAN_RESULT {code=-2, message=not pda}", App.nextEvent())
        App.js.call("PdaScannerModule", "startRfidScan", "tags")
        assertEquals("tags {code=-2, message=不是 PDA 设备}", App.nextEvent())
        assertEquals("rejected NOT_PDA: 不是 PDA 设备", App.js.call("PdaScannerModule", "startRfid").toString())
    }

    @Test
    fun nativeCodeSendsEventsToJs() {
        val activity = App.start("google").get()
        RNEventEmitters.sendPushMessage(activity, WritableNativeMap().apply { putString("title", "hi") })
        assertEquals("pushMessage {title=hi}", App.nextEvent())
        RNEventEmitters.openRNComponent(activity, "Orders", WritableNativeMap().apply { putInt("id", 7) })
        assertEquals("openComponent {name=Orders, params={id=7}}", App.nextEvent())
        RNEventEmitters.openRNComponent(activity, "Home")
        assertEquals("openComponent {name=Home}", App.nextEvent())
    }

    @Test
    fun nullContextOrComponentNameSendsNothing() {
        val activity = App.start("google").get()
        RNEventEmitters.sendPushMessage(null, WritableNativeMap())
        RNEventEmitters.openRNComponent(null, "Home")
        RNEventEmitters.openRNComponent(activity, null)
        // Runs the looper for 100 ms, so any event posted by mistake would have arrived by now.
        assertEquals(emptyList<String>(), App.eventsWithin(100))
    }
}
