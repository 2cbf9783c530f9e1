/*
 * Checks that on a Honeywell brand the PDA loading overlay never appears when initialisation
 * finishes before the activity becomes visible.
 */
package cn.dormeno.ygzc.loading

import android.os.Looper
import cn.dormeno.ygzc.App
import cn.dormeno.ygzc.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.TimeUnit

/** The overlay is shown once per process, so it has a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
class PdaLoadingTest {

    @Test
    fun initFinishedBeforeTheWindowShowsLeavesNoOverlay() {
        ShadowBuild.setBrand("honeywell")
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start()
        // Lets 200 ms of main-looper time pass between start and resume, giving initialisation
        // time to finish before the window shows.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        controller.postCreate(null).resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(App.PDA_LOADING in App.overlays(controller.get()))
    }
}
