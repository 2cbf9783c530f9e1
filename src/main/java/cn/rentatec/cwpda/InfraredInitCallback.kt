/*
 * Progress hooks reported while the infrared scanner is being initialized.
 */
package cn.rentatec.cwpda

interface InfraredInitCallback {
    fun onFinish()
    fun onStart()
}
