/*
 * Which of the two functions the trigger drives: RFID reading or barcode scanning.
 */
package com.honeywell.rfidservice;

public enum TriggerMode {
    RFID,
    BARCODE_SCAN
}
