// Stand-in for Honeywell's AIDC BarcodeReadEvent: a decoded barcode.
package com.honeywell.aidc;

public class BarcodeReadEvent {

    private final String mBarcodeData;

    BarcodeReadEvent(String barcodeData) {
        mBarcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return mBarcodeData;
    }
}
