/*
 * Initialises the RFID reader on a background thread and reports the result to every callback
 * queued in the meantime. addCallback queues a callback, calls its onStart at once and starts a
 * thread unless one is already running. The thread calls init() on the reader singleton and posts
 * success or failure to the main looper. There each queued callback is notified and the queue is
 * cleared.
 */
package cn.rentatec.cwpda.cw.rfid

import android.os.Handler
import android.os.Looper
import cn.rentatec.cwpda.RfidInitCallback
import com.rscja.deviceapi.RFIDWithUHFUART
import java.util.ArrayList

class InitThread(
    private val rfidGetter: RfidGetter
) {
    private val initCallbacks by lazy {
        ArrayList<RfidInitCallback>()
    }

    private var isRunning = false

    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    fun addCallback(callback: RfidInitCallback) {
        initCallbacks.add(callback)
        callback.onStart()
        if (isRunning) return
        run()
    }

    private fun run() {
        if (isRunning) return
        // 线程操作
        Thread(
            Runnable {
                // In this lambda, this refers to the InitThread, so concurrent threads queue on
                // one lock and the recheck stops a second initialisation.
                synchronized(this) {
                    if (isRunning) return@Runnable
                    // addCallback starts no second thread while this one initialises
                    isRunning = true
                    try {
                        val reader: RFIDWithUHFUART = RFIDWithUHFUART.getInstance()

                        // A false result is turned into an exception so both kinds of failure
                        // reach initError.
                        if (reader.init()) {
                            // 初始化成功
                            // 返回
                            initSuccess(reader)

                        } else {
                            // 初始化失败
                            throw Exception("init error")
                        }
                    } catch (e: Exception) {
                        // 初始化失败
                        initError()
                    }
                    // This is reset before the posted notifications run, so a callback added after
                    // it starts a new initialisation.
                    isRunning = false
                }
            }).start()
    }

    private fun initSuccess(reader: RFIDWithUHFUART) {
        handler.post {
            // 初始化成功
            initCallbacks.forEach {
                // The getter runs once for each queued callback with the same reader; with an
                // empty queue, the reader is never handed over.
                rfidGetter.getRfid(reader)
                it.onSuccess()
                it.onFinish()
            }
            initCallbacks.clear()
        }
    }

    private fun initError() {
        handler.post {
            // 初始化失败
            initCallbacks.forEach {
                it.onError()
                it.onFinish()
            }
            initCallbacks.clear()
        }
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface RfidGetter {
        fun getRfid(reader: RFIDWithUHFUART)
    }
}
