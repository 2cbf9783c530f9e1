/*
 * Callbacks for a device connecting or disconnecting, with the device passed as an untyped object.
 */
package com.honeywell.rfidservice;

public interface ConnectionListener {
    void onConnected(Object device);

    void onDisconnected(Object device);
}
