package cn.dormeno.ygzc

import android.content.ComponentName
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.ViewGroup
import com.facebook.react.bridge.ReactContext
import com.honeywell.rfidservice.RfidService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.TimeUnit

/**
 * Test helper: starts the app on a brand as its user does, and plays JavaScript's side through the
 * React Native stand-in.
 */
object App {
    const val SPLASH = 0xFF1565C0.toInt()
    const val PDA_LOADING = 0xFFF9A825.toInt()

    fun start(brand: String, device: String = "generic"): ActivityController<MainActivity> {
        ShadowBuild.setBrand(brand)
        ShadowBuild.setDevice(device)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    val js: ReactContext
        get() = MainApplication.getInstance().reactNativeHost.reactInstanceManager.currentReactContext!!

    /** The host's part under Robolectric: binding RfidService gives a new service's binder. */
    fun bindRfidService(): ServiceController<RfidService> =
        Robolectric.buildService(RfidService::class.java).create().also {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                ComponentName(it.get(), RfidService::class.java), it.get().onBind(null))
        }

    /** The colours of the placeholder overlays on the activity's decor view. */
    fun overlays(activity: MainActivity) = (activity.window.decorView as ViewGroup).let { decor ->
        (0 until decor.childCount).mapNotNull { (decor.getChildAt(it).background as? ColorDrawable)?.color }
    }

    /** Runs the main looper, on its clock and in real time, until [done] holds; fails after 5 s. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /** The events JavaScript receives while the looper runs for [ms] more. */
    fun eventsWithin(ms: Long): List<String> {
        val end = System.currentTimeMillis() + ms
        idleUntil { System.currentTimeMillis() > end }
        return generateSequence { js.jsEvents.poll() }.map { it.toString() }.toList()
    }

    /** The next event JavaScript receives, as "NAME {data}". */
    fun nextEvent(): String {
        var event: ReactContext.JsEvent? = null
        idleUntil { js.jsEvents.poll().also { event = it } != null }
        return event.toString()
    }
}
