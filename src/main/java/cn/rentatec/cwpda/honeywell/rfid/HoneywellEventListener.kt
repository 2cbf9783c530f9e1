/*
 * Serves as an EventListener wherever one is required but no reaction to reader creation,
 * connection changes or trigger events is wanted.
 */
package cn.rentatec.cwpda.honeywell.rfid

import com.honeywell.rfidservice.EventListener
import com.honeywell.rfidservice.TriggerMode
import com.honeywell.rfidservice.rfid.RfidReader

/**
 * 霍尼韦尔 RFID 事件监听，所有回调均为空实现
 */
class HoneywellEventListener : EventListener {

    override fun onReaderCreated(created: Boolean, rfidReader: RfidReader?) {

    }

    override fun onDeviceConnected(device: Any?) {
    }

    override fun onDeviceDisconnected(device: Any?) {
    }

    override fun onRfidTriggered(triggered: Boolean) {
    }

    override fun onTriggerModeSwitched(triggerMode: TriggerMode) {
    }
}
