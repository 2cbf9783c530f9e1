// Stand-in for Honeywell's AIDC BarcodeFailureEvent: a scan that decoded nothing.
package com.honeywell.aidc;

public class BarcodeFailureEvent {

    @Override
    public String toString() {
        return "No barcode decoded";
    }
}
