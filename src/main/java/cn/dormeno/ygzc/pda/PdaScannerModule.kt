/*
 * Exposes the device's infrared barcode scanner and RFID reader to React Native JavaScript. Each
 * @ReactMethod forwards to the brand-specific PdaManager chosen by PdaManagerFactory. Results
 * return through a Promise (isPda, startRfid) or as device events. Each event carries a map with
 * code, message and, on success, data keys. On a non-PDA device the manager is null, so start
 * calls report ResultCode.NOT_PDA and stop calls do nothing. RFID has a separate init call
 * (startRfid) and scan call (startRfidScan), each with its own stop call.
 */
package cn.dormeno.ygzc.pda

import cn.dormeno.ygzc.MainApplication
import cn.rentatec.cwpda.InfraredScannerCallback
import cn.rentatec.cwpda.PdaManager
import cn.rentatec.cwpda.PdaManagerFactory
import cn.rentatec.cwpda.RfidInitCallback
import cn.rentatec.cwpda.RfidScannerCallback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class PdaScannerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Resolved on the first emit rather than at construction, then reused for every later event.
     */
    private val deviceEventEmitter by lazy { reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) }
    /**
     * Null when the factory does not recognise the device brand. It is computed once from the
     * application instance on first access, so every method shares the same manager.
     */
    private val pdaManager: PdaManager? by lazy { PdaManagerFactory.getManager(MainApplication.getInstance()) }


    /**
     * 判断是否是PDA设备
     * @return Promise<Boolean>
     */
    @ReactMethod
    fun isPda(promise: Promise) {
        // Answers from the brand check alone and never creates a manager.
        promise.resolve(PdaManagerFactory.isPda())
    }

    @ReactMethod
    fun startInfraredScan(eventName: String, scanImmediately: Boolean) {
        // Without hardware, JS still receives one event, e.g. {code: -2, message: "not pda"}, so a
        // listener learns that no scan result will follow.
        if (pdaManager == null) {
            deviceEventEmitter.emit(EventTypeName.INFRARED.value, WritableNativeMap().apply {
                putInt(CODE_RESULT_KEY, ResultCode.NOT_PDA.code)
                putString(MESSAGE_RESULT_KEY, "not pda")
            })
            return
        }
        pdaManager?.startInfraredScan(scanImmediately, object : InfraredScannerCallback {
            // A successful read emits {code: 2, message: "success", data: <scanned string>} under
            // INFRARED_SCAN_RESULT.
            override fun onSuccess(code: String) {
                deviceEventEmitter.emit(EventTypeName.INFRARED.value, WritableNativeMap().apply {
                    putInt(CODE_RESULT_KEY, ResultCode.SUCCESS.code)
                    putString(MESSAGE_RESULT_KEY, "success")
                    putString(DATA_RESULT_KEY, code)
                })
            }

            // The exception's message, which may be null, is passed through unchanged with code
            // -1.
            override fun onError(exception: Exception) {
                deviceEventEmitter.emit(EventTypeName.INFRARED.value, WritableNativeMap().apply {
                    putInt(CODE_RESULT_KEY, ResultCode.UNKNOWN.code)
                    putString(MESSAGE_RESULT_KEY, exception.message)
                })
            }

            override fun onCancel() {
                deviceEventEmitter.emit(EventTypeName.INFRARED.value, WritableNativeMap().apply {
                    putInt(CODE_RESULT_KEY, ResultCode.CANCEL.code)
                    putString(MESSAGE_RESULT_KEY, "cancel")
                })
            }

        })
    }

    @ReactMethod
    fun stopInfraredScan() {
        // With no manager this is a silent no-op, and no event reports it.
        pdaManager?.stopInfraredScan()
    }

    @ReactMethod
    fun startRfid(promise: Promise) {
        if (pdaManager == null) {
            // The rejection uses the enum name, so JS sees the error code "NOT_PDA" rather than
            // -2.
            promise.reject(ResultCode.NOT_PDA.name, "不是 PDA 设备")
            return
        }
        // Only onSuccess and onError settle the promise; onStart and onFinish are progress hooks
        // left empty.
        pdaManager?.startRfid(object : RfidInitCallback {
            override fun onError() {
                promise.reject(ResultCode.UNKNOWN.name, "初始化失败")
            }

            override fun onSuccess() {
                // Resolves with an empty string, which signals success and carries no other data.
                promise.resolve("")
            }

            override fun onFinish() {
            }

            override fun onStart() {
            }
        })
    }

    @ReactMethod
    fun startRfidScan(eventName: String) {
        if (pdaManager == null) {
            deviceEventEmitter.emit(eventName, WritableNativeMap().apply {
                putInt(CODE_RESULT_KEY, ResultCode.NOT_PDA.code)
                putString(MESSAGE_RESULT_KEY, "不是 PDA 设备")
            })
            return
        }
        pdaManager?.startRfidScan(object : RfidScannerCallback {
            // Each callback becomes one event whose data array keeps the strings in the order
            // received, e.g. ["A","B"] gives {code: 2, message: "success", data: ["A","B"]}.
            override fun onResult(code: Array<String>) {
                deviceEventEmitter.emit(eventName, WritableNativeMap().apply {
                    putInt(CODE_RESULT_KEY, ResultCode.SUCCESS.code)
                    putString(MESSAGE_RESULT_KEY, "success")
                    putArray(DATA_RESULT_KEY, WritableNativeArray().apply {
                        code.forEach {
                            pushString(it)
                        }
                    })
                })
            }

        }
        )
    }

    @ReactMethod
    fun stopRfidScan() {
        pdaManager?.stopRfidScan()
    }

    @ReactMethod
    fun stopRfid() {
        pdaManager?.stopRfid()
    }

    override fun getName(): String {
        // JavaScript finds this module under this name in NativeModules.
        return "PdaScannerModule"
    }

    companion object {
        /**
         * These keys are shared by every event map: code holds ResultCode.code, message holds
         * text, and data holds the scan result when there is one.
         */
        private const val CODE_RESULT_KEY = "code"
        private const val MESSAGE_RESULT_KEY = "message"
        private const val DATA_RESULT_KEY = "data"
    }
}
