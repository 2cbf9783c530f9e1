/*
 * Stages and outcome reported while the RFID reader is being initialized.
 */
package cn.rentatec.cwpda

interface RfidInitCallback {
    fun onFinish()
    fun onStart()
    fun onSuccess()
    fun onError()
}
