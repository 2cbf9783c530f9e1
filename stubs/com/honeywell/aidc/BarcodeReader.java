// Stand-in for Honeywell's AIDC BarcodeReader: while it is claimed (until release or close), hands
// what the scan engine reads to its listeners. Properties don't change what it hands on, so it takes them without keeping them.
package com.honeywell.aidc;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    private static final List<BarcodeReader> sClaimed = new CopyOnWriteArrayList<>();

    private final List<BarcodeListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mClosed;

    BarcodeReader() {
    }

    /**
     * The scanner's input: the trigger pulled over a barcode. Each claimed reader hands it to its
     * listeners; null is a read that failed.
     */
    public static void decode(String barcode) {
        for (BarcodeReader reader : sClaimed) {
            for (BarcodeListener listener : reader.mListeners) {
                if (barcode != null) {
                    listener.onBarcodeEvent(new BarcodeReadEvent(barcode));
                } else {
                    listener.onFailureEvent(new BarcodeFailureEvent());
                }
            }
        }
    }

    public void addBarcodeListener(BarcodeListener listener) {
        mListeners.add(listener);
    }

    public void setProperty(String name, String value) throws UnsupportedPropertyException {
    }

    public void setProperties(Map<String, Object> properties) {
    }

    /** A closed reader can't be claimed again. */
    public void claim() {
        if (mClosed) {
            throw new IllegalStateException("The reader is closed");
        }
        if (!sClaimed.contains(this)) {
            sClaimed.add(this);
        }
    }

    public void release() {
        sClaimed.remove(this);
    }

    public void close() {
        mClosed = true;
        release();
    }
}
