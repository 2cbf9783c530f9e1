// Stand-in for Chainway's UHFTAGInfo: a tag read by the UHF module.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {

    private final String mEpc;

    public UHFTAGInfo(String epc) {
        mEpc = epc;
    }

    public String getEpc() {
        return mEpc;
    }
}
