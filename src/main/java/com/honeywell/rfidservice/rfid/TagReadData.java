package com.honeywell.rfidservice.rfid;

/**
 * A tag seen in an inventory round: its EPC and the additional data read with it, both as
 * upper-case hex. The additional data is null when none was asked for.
 */
public class TagReadData {

    private final String mEpc;
    private final String mAdditionData;

    TagReadData(String epc, String additionData) {
        mEpc = epc;
        mAdditionData = additionData;
    }

    public String getEpcHexStr() {
        return mEpc;
    }

    public String getAdditionDataHexStr() {
        return mAdditionData;
    }
}
