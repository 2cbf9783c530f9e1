/*
 * Hosts the React Native root component "ygzc" and forwards each activity lifecycle callback to a
 * PDA manager fetched lazily from the application. The manager is started after the framework's
 * own callbacks run and stopped before them. On start and restart it is handed PdaLoading, which
 * is bound to this activity the first time it is used, as its loading callback.
 */
package cn.dormeno.ygzc

import android.os.Bundle
import cn.dormeno.ygzc.loading.JsLoading
import cn.dormeno.ygzc.loading.PdaLoading
import cn.rentatec.cwpda.PdaManagerFactory
import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {

  private val pdaManager by lazy {
    PdaManagerFactory.getManager(MainApplication.getInstance())
  }

  /**
   * Lazy, so PdaLoading is bound to this activity only once, on the first onStart.
   */
  private val pdaLoading by lazy {
    PdaLoading.apply {
      bindActivity(this@MainActivity)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Binds the JS loading overlay to this window before React setup in super.onCreate runs.
    JsLoading.bindActivity(this)
    super.onCreate(savedInstanceState)
    pdaManager?.onCreate()
  }

  override fun onStart() {
    super.onStart()
    pdaManager?.onStart(pdaLoading)
  }

  override fun onRestart() {
    super.onRestart()
    pdaManager?.onRestart(pdaLoading)
  }

  override fun onResume() {
    super.onResume()
    pdaManager?.onResume()
  }

  override fun onPause() {
    pdaManager?.onPause()
    super.onPause()
  }

  override fun onStop() {
    pdaManager?.onStop()
    super.onStop()
  }

  override fun onDestroy() {
    pdaManager?.onDestroy()
    super.onDestroy()
  }


  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "ygzc"
}
