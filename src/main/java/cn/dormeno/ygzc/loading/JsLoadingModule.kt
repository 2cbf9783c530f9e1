/*
 * Exposes hideLoading to JavaScript under the name "JsLoadingModule" and forwards each call to
 * JsLoading, which ends the splash overlay.
 */
package cn.dormeno.ygzc.loading

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class JsLoadingModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "JsLoadingModule"

    @ReactMethod
    fun hideLoading() {
        Log.i("JsLoadingModule", "hideLoading: ")
        JsLoading.hideLoading()
    }
}
