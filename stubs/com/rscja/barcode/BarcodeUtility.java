// Stand-in for Chainway's BarcodeUtility: while a scan is started, sends what the scan engine reads
// as the broadcast that setScanResultBroadcast named; continuous scan keeps the scan going after a
// barcode. The other settings don't change what it sends, so it takes them without keeping them.
package com.rscja.barcode;

import android.content.Context;
import android.content.Intent;

public class BarcodeUtility {

    public enum ModuleType {
        BARCODE_2D
    }

    private static BarcodeUtility sInstance;

    private Context mContext;
    private String mResultAction;
    private String mResultExtra;
    private boolean mOpen;
    private boolean mScanning;
    private boolean mContinuousScan;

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

    public void setOutputMode(Context context, int mode) {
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

    public void setReleaseScan(Context context, boolean enabled) {
    }

    public void setScanFailureBroadcast(Context context, boolean enabled) {
    }

    public synchronized void enableContinuousScan(Context context, boolean enabled) {
        mContinuousScan = enabled;
    }

    public void enablePlayFailureSound(Context context, boolean enabled) {
    }

    public void enablePlaySuccessSound(Context context, boolean enabled) {
    }

    public void enableEnter(Context context, boolean enabled) {
    }

    public void setBarcodeEncodingFormat(Context context, int format) {
    }
}
