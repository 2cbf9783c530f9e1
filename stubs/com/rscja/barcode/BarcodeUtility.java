// Stand-in for Chainway's BarcodeUtility: keeps the scanner settings it is given and, while a scan
// is started, sends what the scan engine reads as the broadcast that setScanResultBroadcast named.
package com.rscja.barcode;

import android.content.Context;
import android.content.Intent;

public class BarcodeUtility {

    public enum ModuleType {
        BARCODE_2D
    }

    private static BarcodeUtility sInstance;

    private Context mContext;
    private int mOutputMode;
    private String mResultAction;
    private String mResultExtra;
    private boolean mOpen;
    private boolean mScanning;
    private boolean mReleaseScan;
    private boolean mFailureBroadcast;
    private boolean mContinuousScan;
    private boolean mFailureSound;
    private boolean mSuccessSound;
    private boolean mEnter;
    private int mEncodingFormat;

    public static synchronized BarcodeUtility getInstance() {
        if (sInstance == null) {
            sInstance = new BarcodeUtility();
        }
        return sInstance;
    }

    /**
     * The scan engine's input: the barcode it decoded, or null when the scan ended without one
     * (cancelled). It goes out only while a scan is started.
     */
    public synchronized void decoded(String barcode) {
        if (!mScanning) {
            return;
        }
        mScanning = mContinuousScan && barcode != null;
        Intent intent = new Intent(mResultAction);
        if (barcode != null) {
            intent.putExtra(mResultExtra, barcode);
        } else {
            intent.putExtra("SCAN_STATE", "cancel");
        }
        mContext.sendBroadcast(intent);
    }

    public synchronized void setOutputMode(Context context, int mode) {
        mOutputMode = mode;
    }

    public synchronized void setScanResultBroadcast(Context context, String action, String extraName) {
        mResultAction = action;
        mResultExtra = extraName;
    }

    public synchronized void open(Context context, ModuleType type) {
        mOpen = true;
    }

    public synchronized void close(Context context, ModuleType type) {
        mOpen = false;
        mScanning = false;
    }

    public synchronized void startScan(Context context, ModuleType type) {
        mContext = context.getApplicationContext();
        mScanning = mOpen;
    }

    public synchronized void stopScan(Context context, ModuleType type) {
        mScanning = false;
    }

    public synchronized void setReleaseScan(Context context, boolean enabled) {
        mReleaseScan = enabled;
    }

    public synchronized void setScanFailureBroadcast(Context context, boolean enabled) {
        mFailureBroadcast = enabled;
    }

    public synchronized void enableContinuousScan(Context context, boolean enabled) {
        mContinuousScan = enabled;
    }

    public synchronized void enablePlayFailureSound(Context context, boolean enabled) {
        mFailureSound = enabled;
    }

    public synchronized void enablePlaySuccessSound(Context context, boolean enabled) {
        mSuccessSound = enabled;
    }

    public synchronized void enableEnter(Context context, boolean enabled) {
        mEnter = enabled;
    }

    public synchronized void setBarcodeEncodingFormat(Context context, int format) {
        mEncodingFormat = format;
    }
}
