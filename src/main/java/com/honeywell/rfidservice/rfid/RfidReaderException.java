/*
 * Checked error from reader operations, carrying the module's error text as its message.
 */
package com.honeywell.rfidservice.rfid;

public class RfidReaderException extends Exception {
    public RfidReaderException(String message) {
        super(message);
    }
}
