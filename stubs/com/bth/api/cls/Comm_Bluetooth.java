// Stand-in for the sled Bluetooth library's Comm_Bluetooth: the BLE link to an RFID sled. A sled
// comes in range through inRange; a verified link or its loss is sent as a local broadcast.
package com.bth.api.cls;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hardware.UhfModule;

import java.util.ArrayList;
import java.util.List;

public class Comm_Bluetooth {

    /** A sled: what it reports is in its fields, and what the library sets on it lands there. */
    public static class Sled {
        public final String mac;
        public final UhfModule module;
        public String batteryLevel;
        public String batteryTemperature;
        public String batteryChargeCycle;
        public String swVersion;
        public String hwVersion;
        /** The sled's settings frame in flash. */
        public byte[] flash;
        public int flashReads;
        public int mode;
        /** {on, on time, off time}. */
        public byte[] beeper;
        public byte led;
        public boolean fotaStarted;
        private Comm_Bluetooth link;

        public Sled(String mac, UhfModule module) {
            this.mac = mac;
            this.module = module;
        }
    }

    private static Sled sInRange;

    private final Context mContext;
    private volatile Sled mSled;
    private byte[] mFlashReply;

    public Comm_Bluetooth(Context context) {
        mContext = context;
    }

    /** The sled now in range, or null when none is; a sled leaving drops its link. */
    public static synchronized void inRange(Sled sled) {
        Sled old = sInRange;
        sInRange = sled;
        if (old != null && old != sled && old.link != null) {
            old.link.DisConnect();
        }
    }

    /** The link to the connected sled's UHF module, for the module library. */
    public UhfModule module() {
        Sled sled = mSled;
        return sled == null ? null : sled.module;
    }

    /** 0 when the sled at mac is in range and verified, else -1. */
    public int Connect(String mac, int type) {
        Sled sled = sInRange;
        if (sled == null || !sled.mac.equals(mac)) {
            return -1;
        }
        sled.link = this;
        mSled = sled;
        send("HON_RFID_DEV_CONNECTED", mac);
        return 0;
    }

    /** 0 when a link was dropped, else -1. */
    public int DisConnect() {
        Sled sled = mSled;
        if (sled == null) {
            return -1;
        }
        sled.link = null;
        mSled = null;
        send("HON_RFID_DEV_DISCONNECTED", sled.mac);
        return 0;
    }

    /** 2 connected, 0 not. */
    public int ConnectState() {
        return mSled == null ? 0 : 2;
    }

    public List<BlueTooth4_C.BLEServices> FindServices(int timeoutMs) {
        List<BlueTooth4_C.BLEServices> services = new ArrayList<BlueTooth4_C.BLEServices>();
        if (mSled != null) {
            services.add(new BlueTooth4_C.BLEServices());
        }
        return services;
    }

    public boolean SetServiceUUIDs(String service, String readChar, String writeChar) {
        return mSled != null;
    }

    public void Comm_SetParam(com.silionmodule.ParamNames name, Object value) {
    }

    public void SetFrameParams(int frameSize, int intervalMs) {
    }

    public int getCurrentMode() {
        Sled sled = mSled;
        return sled == null ? 0 : sled.mode;
    }

    public boolean setCurrentMode(int mode) {
        Sled sled = mSled;
        if (sled != null) {
            sled.mode = mode;
        }
        return sled != null;
    }

    public boolean setBeeper(byte on, byte onTime, byte offTime) {
        Sled sled = mSled;
        if (sled != null) {
            sled.beeper = new byte[] {on, onTime, offTime};
        }
        return sled != null;
    }

    public boolean setLEDBlink(byte blink) {
        Sled sled = mSled;
        if (sled != null) {
            sled.led = blink;
        }
        return sled != null;
    }

    public boolean doBluetoothFotaUpdate() {
        Sled sled = mSled;
        if (sled != null) {
            sled.fotaStarted = true;
        }
        return sled != null;
    }

    public String getBatteryLevel() {
        Sled sled = mSled;
        return sled == null ? null : sled.batteryLevel;
    }

    public String getBatteryTemperature() {
        Sled sled = mSled;
        return sled == null ? null : sled.batteryTemperature;
    }

    public String getBatteryChargeCycle() {
        Sled sled = mSled;
        return sled == null ? null : sled.batteryChargeCycle;
    }

    public String getBLEModuleSwVersion() {
        Sled sled = mSled;
        return sled == null ? null : sled.swVersion;
    }

    public String getBLEModuleHwVersion() {
        Sled sled = mSled;
        return sled == null ? null : sled.hwVersion;
    }

    /** Asks the sled for its flash frame; getFlashProcessResult gives the reply. */
    public boolean sendReadFlash() {
        Sled sled = mSled;
        if (sled == null) {
            return false;
        }
        sled.flashReads++;
        mFlashReply = sled.flash == null ? null : sled.flash.clone();
        return true;
    }

    public boolean wirteFlash(byte[] flash) {
        Sled sled = mSled;
        if (sled != null) {
            sled.flash = flash.clone();
        }
        return sled != null;
    }

    public byte[] getFlashProcessResult() {
        return mFlashReply;
    }

    private void send(String action, String mac) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action).putExtra("mac", mac));
    }
}
