package com.honeywell.rfidservice;

import com.honeywell.rfidservice.rfid.RfidReader;

/**
 * Callbacks of RfidService. Connection and reader callbacks may come from a worker thread.
 */
public interface EventListener {
    void onReaderCreated(boolean created, RfidReader reader);

    void onDeviceConnected(Object device);

    void onDeviceDisconnected(Object device);

    void onRfidTriggered(boolean triggered);

    void onTriggerModeSwitched(TriggerMode triggerMode);
}
