/*
 * One infrared scan outcome: a decoded string, a cancellation, or an exception.
 */
package cn.rentatec.cwpda

interface InfraredScannerCallback {
    fun onSuccess(code: String)
    fun onCancel()
    fun onError(exception: Exception)
}
