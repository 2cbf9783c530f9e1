/*
 * Declares the operations a reader backend offers. These cover blocking and listener-driven
 * inventory reads, the frequency hop table, antenna power, region, session and profile settings,
 * version and temperature queries, tag memory read, write, lock and kill, and release. RfidReader
 * implements it as a wrapper around another RawReader, so callers see one interface whatever
 * backend sits behind it.
 */
package com.honeywell.rfidservice.rfid;

import java.util.List;

interface RawReader
{
    boolean available();
    TagReadData[] syncRead(int timeout);
    TagReadData[] syncRead(TagAdditionData additionData, int timeout);
    boolean read(TagReadOption readOption);
    boolean read(TagAdditionData additionData, TagReadOption readOption);
    boolean stopRead();
    void setOnTagReadListener(OnTagReadListener listener);
    void removeOnTagReadListener(OnTagReadListener listener);
    int[] getFreqHopTable() throws RfidReaderException;
    int[] getEntireFreqHopTable(Region region);
    void setFreqHopTable(List<Integer> freqList) throws RfidReaderException;
    AntennaPower[] getAntennaPower() throws RfidReaderException;
    void setAntennaPower(AntennaPower[] powers) throws RfidReaderException;
    Region getRegion() throws RfidReaderException;
    void setRegion(Region region) throws RfidReaderException;
    void setRegion(String region) throws RfidReaderException;
    String getHardwareVersion() throws RfidReaderException;
    String getSoftwareVersion() throws RfidReaderException;
    float getTemperature() throws RfidReaderException;
    String readTagData(String epc, int bank, int address, int byteNum, String passwd) throws RfidReaderException;
    void writeTagData(String epc, int bank, int address, String data, String passwd) throws RfidReaderException;
    Gen2.Session getSession() throws RfidReaderException;
    void setSession(Gen2.Session session) throws RfidReaderException;
    void lockTag(String epc, Gen2.LockBank bank, Gen2.LockType type, String passwd) throws RfidReaderException;
    void killTag(String epc, String passwd) throws RfidReaderException;
    int getProfile() throws RfidReaderException;
    void setProfile(int profile) throws RfidReaderException;
    /**
     * RfidReader calls this on its inner reader when that reader is dropped or replaced by a
     * different one.
     */
    void release();
}
