package com.honeywell.rfidservice.utils;

/**
 * Wraps android.util.Log. Only messages at level or above are written, e.g. level 4 (info) drops
 * debug messages and level 2 (verbose) writes all.
 */
public class Log {

    public static int level = android.util.Log.INFO;

    public static void d(String tag, String msg) {
        if (level <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= android.util.Log.INFO) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= android.util.Log.ERROR) {
            android.util.Log.e(tag, msg);
        }
    }

    /**
     * Logs the bytes as hex at debug level, e.g. {0x55, 0xAA} as "55 AA". Null logs "null".
     */
    public static void hexViewer(String tag, byte[] data) {
        if (data == null) {
            d(tag, "null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b));
        }
        d(tag, sb.toString().trim());
    }
}
