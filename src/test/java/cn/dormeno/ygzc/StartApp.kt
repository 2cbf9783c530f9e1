package cn.dormeno.ygzc

import com.honeywell.aidc.BarcodeReader
import com.rscja.barcode.BarcodeUtility
import com.rscja.deviceapi.RFIDWithUHFUART
import com.rscja.deviceapi.entity.UHFTAGInfo
import com.uhf.api.cls.Reader
import hardware.UhfModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start: the app under Robolectric on the brand given with -Dbrand, and JavaScript's
 * part played through the React Native stand-in. Run alone: mvn -q test -Dtest=StartApp -Dbrand=...
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private fun js(module: String, method: String, vararg args: Any) {
        println("JS calls $module.$method${args.toList()}")
        App.js.call(module, method, *args)?.let { promise ->
            App.idleUntil { promise.isSettled }
            println("JS promise: $promise")
        }
    }

    private fun printEvents(ms: Long) = App.eventsWithin(ms).forEach { println("JS event: $it") }

    @Test
    fun start() {
        val brand = System.getProperty("brand", "honeywell")
        // The device: Honeywell's serial UHF module with two tags in its field, or Chainway's.
        Reader.ports["/dev/ttyMSM1"] = UhfModule("HW1", "SW1", 30f).apply {
            field.add(UhfModule.Tag("E2000001", "E2801100"))
            field.add(UhfModule.Tag("E2000002", "E2801100"))
        }
        RFIDWithUHFUART.getInstance().field = mutableListOf(UHFTAGInfo("E2000001"), UHFTAGInfo("E2000002"))
        App.start(brand, if (brand == "honeywell") "EDA51K-0R" else "generic")
        App.bindRfidService()
        println("Started MainActivity on brand $brand")
        printEvents(1500)

        js("JsLoadingModule", "hideLoading")
        js("PdaScannerModule", "isPda")
        js("PdaScannerModule", "startInfraredScan", "scan", true)
        BarcodeReader.decode("6901234567892")
        BarcodeUtility.getInstance().decoded("6901234567892")
        printEvents(300)
        js("PdaScannerModule", "stopInfraredScan")

        js("PdaScannerModule", "startRfid")
        js("PdaScannerModule", "startRfidScan", "RFID_SCAN_RESULT")
        printEvents(1500)
        js("PdaScannerModule", "stopRfidScan")
        js("PdaScannerModule", "stopRfid")
        printEvents(300)
    }
}
