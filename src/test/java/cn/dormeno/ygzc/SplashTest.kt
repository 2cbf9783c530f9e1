/*
 * Checks that the splash shown at startup stays for at least 1.5 s even when JavaScript asks to
 * hide it at once.
 */
package cn.dormeno.ygzc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The splash is shown once per process, so it has a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun splashStaysItsMinimumTimeWhenJsHidesItEarly() {
        // Taken before the start, so it is no later than the moment the splash appeared.
        val shownBy = System.currentTimeMillis()
        val activity = App.start("google").get()
        assertEquals(listOf(App.SPLASH), App.overlays(activity))

        App.js.call("JsLoadingModule", "hideLoading")
        App.eventsWithin(200)
        // After 200 ms the hide request has not yet taken effect, because the minimum time has not
        // passed.
        assertEquals(listOf(App.SPLASH), App.overlays(activity))
        App.idleUntil { App.overlays(activity).isEmpty() }
        assertTrue(System.currentTimeMillis() - shownBy >= 1500)
    }
}
