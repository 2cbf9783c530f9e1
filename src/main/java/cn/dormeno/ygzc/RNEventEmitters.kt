/*
 * Sends named events to JavaScript through the device event emitter of the current React context.
 * Each call looks up the context through the application's ReactNativeHost, so an event is dropped
 * without error when the context is null or React has not yet created one.
 */
package cn.dormeno.ygzc

import android.content.Context
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

object RNEventEmitters {

    private const val EVENT_NAME_PUSH_MESSAGE: String = "pushMessage"
    fun sendPushMessage(context: Context?, params: WritableNativeMap) {
        sendEvent(getReactContext(context), EVENT_NAME_PUSH_MESSAGE, params)
    }

    private const val EVENT_NAME_OPEN_COMPONENT: String = "openComponent"
    fun openRNComponent(
        context: Context?,
        componentName: String?,
        params: WritableNativeMap? = null
    ) {
        // A null component name sends no event at all.
        if (componentName == null) return
        val reactContext = getReactContext(context)
        // Payload shape is {name, params?}: openRNComponent(ctx, "Detail") emits "openComponent"
        // with {name: "Detail"}.
        val data = WritableNativeMap().apply {
            putString("name", componentName)
            if (params != null) {
                putMap("params", params)
            }
        }

        sendEvent(reactContext, EVENT_NAME_OPEN_COMPONENT, data)
    }

    private fun sendEvent(reactContext: ReactContext?, eventName: String, map: WritableNativeMap) {
        reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, map)
    }

    /**
     * The application context must implement ReactApplication, otherwise the cast throws
     * ClassCastException.
     */
    private fun getReactContext(context: Context?): ReactContext? {
        return if (context != null) {
            ((context.applicationContext) as ReactApplication).reactNativeHost
                .reactInstanceManager
                .currentReactContext
        } else {
            null
        }
    }

    /**
     * Two-argument form; it passes no params, so the event carries only the name.
     */
    fun openRNComponent(context: Context?, componentName: String?) {
        openRNComponent(context, componentName, null)
    }
}
