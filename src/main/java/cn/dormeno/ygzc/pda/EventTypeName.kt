/*
 * Fixed event names under which scan results reach JavaScript listeners.
 */
package cn.dormeno.ygzc.pda

enum class EventTypeName(val value: String) {
    INFRARED("INFRARED_SCAN_RESULT"),
    RFID("RFID_SCAN_RESULT");
}
