package com.honeywell.rfidservice.rfid;

public interface OnTagReadListener {
    /**
     * One inventory round's tags, called on the reading thread.
     */
    void onTagRead(TagReadData[] tags);
}
