/*
 * Declares one play operation that takes whether an outcome succeeded.
 */
package cn.rentatec.cwpda.cw.rfid

interface SoundPlayer {
    fun play(isSuccess: Boolean)
}
