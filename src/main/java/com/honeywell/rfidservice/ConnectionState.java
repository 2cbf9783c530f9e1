/*
 * States of a connection to a device, from connecting through connected to disconnected.
 */
package com.honeywell.rfidservice;

public enum ConnectionState {
    STATE_CONNECTED,
    STATE_CONNECTING,
    STATE_DISCONNECTED
}
