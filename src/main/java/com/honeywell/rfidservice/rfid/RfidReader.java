/*
 * Wraps one inner RawReader and forwards each interface call to it, so the backend can change
 * while callers keep the same object. Each forwarding method first checks that an inner reader is
 * held. If none is held, it logs and returns null, false or 0, or does nothing. Exceptions from
 * the inner reader are not caught and reach the caller, except in setDeviceBaudRate. setRawReader
 * and release manage the single owned reader, and available reports whether one is held.
 */
package com.honeywell.rfidservice.rfid;

import com.honeywell.rfidservice.utils.Log;

import java.util.List;

public class RfidReader implements RawReader {

    private static final String TAG = "RfidReader";
    private RawReader mRawReader;


    /**
     * Releases the previous reader before taking the new one, but only when the two differ, so
     * setting the same reader again leaves it usable. A null argument releases the current reader
     * and leaves the wrapper unavailable.
     */
    private void setRawReader(RawReader rawReader) {
        if (this.mRawReader != null && this.mRawReader != rawReader) {
            this.mRawReader.release();
        }
        this.mRawReader = rawReader;
    }

    /**
     * The reference is cleared after release, so available turns false and later calls take the
     * unavailable path. A second call only logs.
     */
    @Override
    public void release() {
        if (check()) {
            mRawReader.release();
            mRawReader = null;
        }
    }

    @Override
    public boolean available() {
        return mRawReader != null;
    }

    /**
     * Null guard used by each forwarding method; it logs at info level when no reader is held.
     */
    private boolean check() {
        if (mRawReader != null) {
            return true;
        } else {
            Log.i(TAG, "Reader is unavailable!");
            return false;
        }
    }

    /**
     * Null here means no reader is held; otherwise the inner reader's result is returned as is.
     */
    @Override
    public TagReadData[] syncRead(int timeout) {
        return !check() ? null : mRawReader.syncRead(timeout);
    }

    @Override
    public TagReadData[] syncRead(TagAdditionData additionData, int timeout) {
        return !check() ? null : mRawReader.syncRead(additionData, timeout);
    }

    /**
     * False covers both cases: no reader held, or a read the inner reader did not start.
     */
    @Override
    public boolean read(TagReadOption readOption) {
        return !check() ? false : mRawReader.read(readOption);
    }

    @Override
    public boolean read(TagAdditionData additionData, TagReadOption readOption) {
        return !check() ? false : mRawReader.read(additionData, readOption);
    }

    @Override
    public boolean stopRead() {
        return !check() ? false : mRawReader.stopRead();
    }

    @Override
    public void setOnTagReadListener(OnTagReadListener onTagReadListener) {
        if (check()) {
            mRawReader.setOnTagReadListener(onTagReadListener);
        }
    }

    @Override
    public void removeOnTagReadListener(OnTagReadListener onTagReadListener) {
        if (check()) {
            mRawReader.removeOnTagReadListener(onTagReadListener);
        }
    }

    @Override
    public int[] getFreqHopTable() throws RfidReaderException {
        return !check() ? null : mRawReader.getFreqHopTable();
    }

    @Override
    public int[] getEntireFreqHopTable(Region region) {
        return !check() ? null : mRawReader.getEntireFreqHopTable(region);
    }

    @Override
    public void setFreqHopTable(List<Integer> freqList) throws RfidReaderException {
        if (check()) {
            mRawReader.setFreqHopTable(freqList);
        }
    }

    @Override
    public AntennaPower[] getAntennaPower() throws RfidReaderException {
        return !check() ? null : mRawReader.getAntennaPower();
    }

    @Override
    public void setAntennaPower(AntennaPower[] powers) throws RfidReaderException {
        if (check()) {
            mRawReader.setAntennaPower(powers);
        }
    }

    @Override
    public Region getRegion() throws RfidReaderException {
        return !check() ? null : mRawReader.getRegion();
    }

    @Override
    public void setRegion(Region region) throws RfidReaderException {
        if (check()) {
            mRawReader.setRegion(region);
        }
    }

    @Override
    public void setRegion(String region) throws RfidReaderException {
        if (check()) {
            mRawReader.setRegion(region);
        }
    }

    @Override
    public String getHardwareVersion() throws RfidReaderException {
        return !check() ? null : mRawReader.getHardwareVersion();
    }

    @Override
    public String getSoftwareVersion() throws RfidReaderException {
        return !check() ? null : mRawReader.getSoftwareVersion();
    }

    @Override
    public float getTemperature() throws RfidReaderException {
        return !check() ? 0 : mRawReader.getTemperature();
    }

    @Override
    public String readTagData(String epc, int bank, int address, int byteNum, String passwd) throws RfidReaderException {
        return !check() ? null : mRawReader.readTagData(epc, bank, address, byteNum, passwd);
    }

    /**
     * With no reader held, the write returns normally without touching any tag, and only the log
     * records it.
     */
    @Override
    public void writeTagData(String epc, int bank, int address, String data, String passwd) throws RfidReaderException {
        if (check()) {
            mRawReader.writeTagData(epc, bank, address, data, passwd);
        }
    }

    @Override
    public Gen2.Session getSession() throws RfidReaderException {
        return !check() ? null : mRawReader.getSession();
    }

    @Override
    public void setSession(Gen2.Session session) throws RfidReaderException {
        if (check()) {
            mRawReader.setSession(session);
        }
    }

    @Override
    public void lockTag(String epc, Gen2.LockBank bank, Gen2.LockType type, String passwd) throws RfidReaderException {
        if (check()) {
            mRawReader.lockTag(epc, bank, type, passwd);
        }
    }

    @Override
    public void killTag(String epc, String passwd) throws RfidReaderException {
        if (check()) {
            mRawReader.killTag(epc, passwd);
        }
    }

    @Override
    public int getProfile() throws RfidReaderException {
        return !check() ? 0 : mRawReader.getProfile();
    }

    @Override
    public void setProfile(int profile) throws RfidReaderException {
        if (check()) {
            mRawReader.setProfile(profile);
        }
    }

    /**
     * Only the serial backend supports changing the device baud rate. Any other backend, no
     * reader, or a reader exception gives false, and the exception is only printed.
     */
    private boolean setDeviceBaudRate(int baudRate) {
        if (check() && mRawReader instanceof SilionSerialReader) {
            try {
                return ((SilionSerialReader) mRawReader).setDeviceBaudRate(baudRate);
            } catch (RfidReaderException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Dispatches on the concrete backend type because carrier testing is not part of RawReader. A
     * backend of any other type is left untouched.
     */
    private void startCarrierTest(int region, int frequency) throws RfidReaderException {
        if (check()) {
            if (mRawReader instanceof SilionBleReader) {
                ((SilionBleReader) mRawReader).startCarrierTest(region, frequency);
            } else if (mRawReader instanceof SilionSerialReader) {
                ((SilionSerialReader) mRawReader).startCarrierTest(region, frequency);
            }
        }
    }

    /**
     * Stops a carrier test through the same type dispatch as startCarrierTest, so both calls reach
     * the same backend.
     */
    private void stopCarrierTest() throws RfidReaderException {
        if (check()) {
            if (mRawReader instanceof SilionBleReader) {
                ((SilionBleReader) mRawReader).stopCarrierTest();
            } else if (mRawReader instanceof SilionSerialReader) {
                ((SilionSerialReader) mRawReader).stopCarrierTest();
            }
        }
    }

}
