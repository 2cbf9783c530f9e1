/*
 * Decides from Build.BRAND whether the app runs on a supported PDA and hands out the matching
 * PdaManager. isPda caches its first answer, and getManager checks it before anything else, so a
 * non-PDA device always gets null.
 */
package cn.rentatec.cwpda

import android.content.Context
import android.os.Build
import android.util.Log
import java.util.Locale

object PdaManagerFactory {
    private const val TAG = "PdaManager"

    /**
     * Names are lowercase to match the lowercased brand, e.g. BRAND "Honeywell" becomes
     * "honeywell" and matches honeywell.
     */
    private enum class Brand {
        honeywell,// 霍尼韦尔
        handheld,
        chainway
    }

    private var isPdaDevice: Boolean? = null

    fun isPda(): Boolean {
        if (isPdaDevice != null) return isPdaDevice!!
        for (brand in Brand.values()) {
            if (currBrand() == brand.name) {
                isPdaDevice = true
                return true
            }
        }
        isPdaDevice = false
        return false
    }

    private fun currBrand(): String {
        Log.i(TAG, "currBrand: ${Build.BOOTLOADER}")
        return Build.BRAND.lowercase(Locale.getDefault())
    }

    private var manager: PdaManager? = null

    fun getManager(context: Context): PdaManager? {
        if (!isPda()) return null
        if (manager != null) return manager

        // Every Brand value is handled, so once isPda is true a manager is always set. honeywell
        // gets HoneywellManager, and handheld and chainway share CwPDAManager.
        when (currBrand()) {
            Brand.honeywell.name -> {
                manager = HoneywellManager.getInstance(context)
            }
            Brand.handheld.name, Brand.chainway.name -> {
                manager = CwPDAManager.getInstance(context)
            }
        }
        return manager
    }
}
