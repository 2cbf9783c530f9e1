// Stand-in for the sled library's HoneyCMDHelper: the local broadcasts the sled's buttons send.
package com.honeywell;

public class HoneyCMDHelper {
    public static final String ACTION_HONEY_BEGIN_INVENTORY = "com.honeywell.HONEY_BEGIN_INVENTORY";
    public static final String ACTION_HONEY_STOP_INVENTORY = "com.honeywell.HONEY_STOP_INVENTORY";
    /** Extra "mode": 0 RFID, 1 barcode scan. */
    public static final String ACTION_HONEY_MODE_SWITCH = "com.honeywell.HONEY_MODE_SWITCH";
}
