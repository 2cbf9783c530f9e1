// Stand-in for Honeywell's AIDC BarcodeReader: while it is claimed, hands what the scan engine reads
// to its listeners. Properties don't change what it hands on, so it takes them without keeping them.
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

    public void claim() {
        if (!sClaimed.contains(this)) {
            sClaimed.add(this);
        }
    }

    public void close() {
        sClaimed.remove(this);
    }
}
