/*
 * Registers the app's two native modules with React Native and adds no custom views.
 */
package cn.dormeno.ygzc

import android.view.View
import cn.dormeno.ygzc.loading.JsLoadingModule
import cn.dormeno.ygzc.pda.PdaScannerModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class MainReactPackage : ReactPackage {
  /**
   * JavaScript finds each module by the name its getName returns, for example "JsLoadingModule".
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> =
    arrayListOf(JsLoadingModule(reactContext), PdaScannerModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> =
    mutableListOf()
}
