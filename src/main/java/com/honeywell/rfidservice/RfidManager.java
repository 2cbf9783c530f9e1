/*
 * Gives apps one entry point to the RFID service by binding to RfidService and forwarding calls to
 * its binder. getInstance builds the instance at once, and the binder arrives later on the
 * connection callback. create hands the instance to a callback only once the binder exists. Until
 * mService is set, each forwarding method logs and returns a fixed default instead of calling the
 * service. Both paths load the saved host baud rate from default shared preferences and push it
 * into Common, which builds the serial port path from it.
 */
package com.honeywell.rfidservice;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.honeywell.rfidservice.utils.FotaUtil;
import com.honeywell.rfidservice.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RfidManager {

    private static final String TAG = "RfidManager";

    /**
     * Shared singleton. getInstance fills it once, while each create call replaces it with a new
     * instance when its binding completes.
     */
    private static RfidManager sInstance;

    /**
     * Null until the service connection delivers the binder. checkService and connect test it
     * before each forwarded call.
     */
    private RfidService.MyBinder mService;
    private static Application mApplication;


    private RfidManager(Context context) {
        init(context);
    }


    /**
     * Used only by create, after binding has finished, so mService is already set when the
     * instance reaches the caller.
     */
    private RfidManager(Context context, IBinder iBinder) {
        mService = (RfidService.MyBinder) iBinder;

        // A missing preference falls back to 230400 and a stored zero is skipped. Any other value
        // goes through setHostBaudRate, which also writes it back to preferences.
        int baudRate = PreferenceManager.getDefaultSharedPreferences(context).getInt("hostBaudRate", 230400);
        if (baudRate != 0) {
            setHostBaudRate(baudRate);
        }
    }


    /**
     * Builds the instance on the first call and reuses it afterwards, ignoring the context passed
     * to later calls. The new instance has no binder yet, so calls made right after this return
     * the defaults.
     */
    public static RfidManager getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }

        if (sInstance == null) {
            sInstance = new RfidManager(context);
        }

        return sInstance;
    }

    /**
     * Binds with BIND_AUTO_CREATE so the service starts if needed. The callback runs from
     * onServiceConnected with sInstance already replaced. Disconnection is only logged, and
     * mService is not cleared.
     */
    public static void create(final Context context, final CreatedCallback callback) {
        final Context appContext = context.getApplicationContext();
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.i(TAG, "create onServiceDisconnected");
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.i(TAG, "create onServiceConnected");
                sInstance = new RfidManager(appContext, iBinder);
                callback.onCreated(sInstance);
            }
        };

        appContext.bindService(new Intent(appContext, RfidService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts binding and returns at once, so mService stays null until onServiceConnected runs
     * later. The baud rate is applied here without waiting for the binding.
     */
    private void init(Context context) {
        Log.i(TAG, "init rfidmanager ts bindservice");
        final Context appContext = context.getApplicationContext();
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.i(TAG, "onServiceDisconnected");
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.i(TAG, "onServiceConnected");
                mService = (RfidService.MyBinder) iBinder;
            }
        };

        appContext.bindService(new Intent(appContext, RfidService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        int baudRate = PreferenceManager.getDefaultSharedPreferences(context).getInt("hostBaudRate", 230400);
        Log.i(TAG, "init baud:" + baudRate);
        if (baudRate != 0) {
            setHostBaudRate(baudRate);
        }
    }

    /**
     * Shared guard for the forwarding methods. It returns false with an error log when no binder
     * is held.
     */
    private boolean checkService() {
        if (mService == null) {
            Log.e(TAG, "Service not started!");
            return false;
        } else {
            Log.i(TAG, "Service success started!");
            return true;
        }
    }
    /**
     * Makes the same null test as checkService but without the success log, and forwards the
     * connection target unchanged.
     */
    public boolean connect(Object obj) {
        if (mService == null) {
            Log.e(TAG, "Service not started!");
            return false;
        } else {
            return mService.connect(obj);
        }
    }

    public boolean disconnect() {
        if (checkService()) {
            return mService.disconnect();
        }
        return false;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        if (checkService()) {
            mService.setAutoReconnect(autoReconnect);
        }
    }

    public void addEventListener(EventListener eventListener) {
        if (checkService()) {
            mService.addEventListener(eventListener);
        }
    }

    public void removeEventListener(EventListener eventListener) {
        if (checkService()) {
            mService.removeEventListener(eventListener);
        }
    }

    /**
     * Without a binder the manager reports disconnected rather than failing.
     */
    public ConnectionState getConnectionState() {
        if (checkService()) {
            return mService.getConnectionState();
        }
        return ConnectionState.STATE_DISCONNECTED;
    }

    public boolean isConnected() {
        if (checkService()) {
            return mService.isConnected();
        }
        return false;
    }

    public void createReader() {
        if (checkService()) {
            mService.createReader();
        }
    }

    public boolean readerAvailable() {
        if (checkService()) {
            return mService.readerAvailable();
        }
        return false;
    }

    public void setTriggerMode(TriggerMode triggerMode) {
        if (checkService()) {
            mService.setTriggerMode(triggerMode);
        }
    }

    public TriggerMode getTriggerMode() {
        if (checkService()) {
            return mService.getTriggerMode();
        }
        // TriggerMode.RFID is the value returned when no service is bound.
        return TriggerMode.RFID;
    }

    public boolean setBeeper(boolean active, int msOn, int msOff) {
        if (checkService()) {
            return mService.setBeeper(active, msOn, msOff);
        }
        return false;
    }

    /**
     * Returns null when unbound, so callers must handle a missing level.
     */
    public String getBatteryLevel() {
        if (checkService()) {
            return mService.getBatteryLevel();
        }
        return null;
    }

    public float getBatteryTemperature() {
        if (checkService()) {
            return mService.getBatteryTemperature();
        }
        return 0;
    }

    public int getBatteryChargeCycle() {
        if (checkService()) {
            return mService.getBatteryChargeCycle();
        }
        return 0;
    }

    public String getBluetoothModuleSwVersion() {
        if (checkService()) {
            return mService.getBLEModuleSwVersion();
        }
        return null;
    }

    public String getBluetoothModuleHwVersion() {
        if (checkService()) {
            return mService.getBLEModuleHwVersion();
        }
        return null;
    }

    public boolean enableBluetoothFota() {
        if (checkService()) {
            return mService.updateBluetoothFirmware();
        }
        return false;
    }

    public boolean setLEDBlink(boolean isOn) {
        if (checkService()) {
            return mService.setLEDBlink(isOn);
        }
        return false;
    }

    /**
     * Runs locally without the service. It opens the named file, lets FotaUtil check the stream,
     * and closes it in finally. A missing file yields false, and a failure on close is only
     * logged.
     */
    public boolean otaFileChecksum(String otaFileName) {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(otaFileName));
            return FotaUtil.otaFileChecksum(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean firmwareUpdate(String fileName, RfidFirmwareUpdateListener listener) {
        if (checkService()) {
            return mService.firmwareUpdate(fileName, listener);
        }
        return false;
    }

    /**
     * Switches the shared Log level between verbose output and info-level output.
     */
    private void setDebugMode(boolean enabled) {
        Log.i(TAG, "setDebugMode(" + enabled + ")");
        Log.level = enabled ? android.util.Log.VERBOSE : android.util.Log.INFO;
    }

    /**
     * Reads the device type fixed when Common loaded, so the answer does not depend on the service
     * binding.
     */
    public boolean isSerialDevice() {
        return Common.isSerialDevice();
    }

    /**
     * Requests power on or off by broadcast through the application found by reflection, then
     * blocks the calling thread for 200 ms. An interrupt during the wait is logged and the method
     * returns.
     */
    public void setDevicePower(boolean powerOn){
        Intent intent = new Intent("com.honeywell.intent.action.RFID_POWER");
        intent.putExtra("powerOn", powerOn);
        getApplication().sendBroadcast(intent);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the application on first use so the reflection runs once. A null result is not
     * cached, so it is retried on the next call.
     */
    private static Application getApplication() {
        if (mApplication == null) {
            mApplication = getApplicationInner();
        }
        return mApplication;
    }

    /**
     * Calls ActivityThread.currentActivityThread() and then currentApplication() by reflection.
     * Any exception gives null.
     */
    private static Application getApplicationInner(){
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            return (Application) clazz.getDeclaredMethod("currentApplication").invoke(clazz.getDeclaredMethod("currentActivityThread").invoke(null));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Common decides which rates are valid, and only an accepted rate is saved. commit writes it
     * synchronously, so the next manager built loads it again.
     */
    private boolean setHostBaudRate(int baudRate) {

        Log.i(TAG, "setHostBaudRate(" + baudRate + ")");

        if (Common.setHostBaudRate(baudRate)) {
            PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putInt("hostBaudRate", baudRate).commit();
            return true;
        }

        return false;
    }

    /**
     * Receives the manager built by create once its service binding is ready.
     */
    public interface CreatedCallback {
        public void onCreated(RfidManager rfidManager);
    }

}
