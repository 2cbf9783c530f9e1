/*
 * Application class of the process: it gives React Native a host that registers MainReactPackage,
 * keeps itself in a static field for getInstance, and asks for the loading splash at process
 * start.
 */
package cn.dormeno.ygzc

import android.app.Application
import cn.dormeno.ygzc.loading.JsLoading
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication {

  private val mReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage())
  }

  override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

  override fun onCreate() {
    super.onCreate()
    // Set before the splash request so that getInstance works from here on; reading the lateinit
    // field before onCreate throws.
    instance = this
    // The splash is asked for before any activity exists; MainActivity's JsLoading.bindActivity
    // shows it.
    JsLoading.showLoading()
  }

  companion object {
    private lateinit var instance: MainApplication

    fun getInstance(): MainApplication = instance
  }
}
