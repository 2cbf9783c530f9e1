/*
 * Receives RFID scan results as an array of strings.
 */
package cn.rentatec.cwpda

interface RfidScannerCallback {
    fun onResult(code: Array<String>)
}
