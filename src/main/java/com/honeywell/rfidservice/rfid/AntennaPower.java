package com.honeywell.rfidservice.rfid;

/**
 * Read and write power of one antenna, in hundredths of a dBm (3000 is 30 dBm).
 */
public class AntennaPower {

    private final int mAntennaId;
    private final int mReadPower;
    private final int mWritePower;

    public AntennaPower(int antennaId, int readPower, int writePower) {
        mAntennaId = antennaId;
        mReadPower = readPower;
        mWritePower = writePower;
    }

    public int getAntennaId() {
        return mAntennaId;
    }

    public int getReadPower() {
        return mReadPower;
    }

    public int getWritePower() {
        return mWritePower;
    }
}
