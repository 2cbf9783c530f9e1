/*
 * Decides once, when the class loads, whether the reader is reached over a serial port or over
 * Bluetooth LE, and keeps the host baud rate that shapes the serial port path. The static block
 * runs before any member is used, so devType is fixed for the process. isSerialDevice and
 * getSerialPortAddress both read that shared static state.
 */
package com.honeywell.rfidservice;

import android.os.Build;

import java.lang.reflect.Method;

public class Common {

    private static final String SERIAL_PORT_ADDRESS = "/dev/ttyMSM1";
    public static final int DEVICE_TYPE_SILION_BLE = 1;
    public static final int DEVICE_TYPE_SILION_SERIAL = 2;

    public static int regionId;
    public static int devType;
    private static int hostBaudRate;

    public static final boolean DEVICE_AUTHENTICATION = false;

    public static final String ACTION_PREFIX = "HON_RFID_";
    public static final String ACTION_TRIGGER_KEY = "com.honeywell.intent.action.RFID_SCAN_BUTTON";

    public static final String ACTION_DEVICE_CONNECTED = ACTION_PREFIX + "DEV_CONNECTED";
    public static final String ACTION_DEVICE_DISCONNECTED = ACTION_PREFIX + "DEV_DISCONNECTED";
    public static final String ACTION_RECV_AUTH_DATA = ACTION_PREFIX + "RECV_AUTH_DATA";

    static {
        // Two device model names force the serial type. Otherwise the vendor system property must
        // read exactly "yes"; any other value, or a failed lookup that yields the "no" default,
        // selects BLE.
        if (Build.DEVICE.toUpperCase().equals("EDA51K-0R") || Build.DEVICE.toUpperCase().equals("EDA51K-1R")) {
            devType = Common.DEVICE_TYPE_SILION_SERIAL;
        } else
        if ("yes".equals(getProperty("ro.vendor.hon.rfid", "no"))) {
            devType = Common.DEVICE_TYPE_SILION_SERIAL;
        } else {
            devType = Common.DEVICE_TYPE_SILION_BLE;
        }
    }

    /**
     * Reads a system property by reflection on the hidden SystemProperties.get(key, default). Any
     * exception or error leaves the default as the result.
     */
    static String getProperty(String property, String defaultValue) {
        String value = defaultValue;

        try {
            Class spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            value = (String) method.invoke(spClz, property, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
        }
        return value;
    }
    public static boolean isSerialDevice() {
        return devType == DEVICE_TYPE_SILION_SERIAL;
    }

    /**
     * Only 115200 and 230400 are accepted. Any other value, zero included, leaves the stored rate
     * unchanged and returns false.
     */
    public static boolean setHostBaudRate(int baudRate) {
        if (baudRate == 115200 || baudRate == 230400) {
            hostBaudRate = baudRate;
            return true;
        }
        return false;
    }

    /**
     * With no rate set (zero), the bare port path is returned. Otherwise the rate follows a colon,
     * so 115200 gives the path plus ":115200".
     */
    public static String getSerialPortAddress() {
        if (hostBaudRate == 0) {
            return SERIAL_PORT_ADDRESS;
        }
        return SERIAL_PORT_ADDRESS + ":" + hostBaudRate;
    }
}
