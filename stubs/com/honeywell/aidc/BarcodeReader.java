// Stand-in for Honeywell's AIDC BarcodeReader: keeps the properties it is given, and while it is
// claimed, hands what the scan engine reads to its listeners.
package com.honeywell.aidc;

import java.util.HashMap;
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
    private final Map<String, Object> mProperties = new HashMap<>();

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
        mProperties.put(name, value);
    }

    public void setProperties(Map<String, Object> properties) {
        mProperties.putAll(properties);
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
