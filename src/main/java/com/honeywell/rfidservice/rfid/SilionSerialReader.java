/*
 * Drives the module on the serial port through the uhf library's Reader, whose calls return an
 * error code that check turns into RfidReaderException unless it is MT_OK_ERR. Results come back
 * through one-element arrays or a map that the call fills. Region and hop table changes are sent
 * to the module first and only then written to default shared preferences, so a failed command
 * saves nothing. release stops reading through SilionReader before it closes the library's reader.
 */
package com.honeywell.rfidservice.rfid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.uhf.api.cls.Reader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reader of the module on the serial port. The region and hop table it sets are also saved in
 * preferences ("__regionId", "__freqs"), where RfidService reads them back at startup.
 */
public class SilionSerialReader extends SilionReader {

    private final Reader mReader;
    private final Context mContext;

    public SilionSerialReader(Reader reader, Context context) {
        mReader = reader;
        mContext = context;
    }

    @Override
    Map<String, String> inventory(TagAdditionData tagAdditionData, int timeout) throws RfidReaderException {
        Map<String, String> tags = new LinkedHashMap<String, String>();
        // A LinkedHashMap keeps the tags in the order the library adds them, and syncRead keeps
        // that order in its array.
        check(mReader.TagInventory(timeout, tagAdditionData.bank, tagAdditionData.address, tagAdditionData.byteNum, tags));
        return tags;
    }

    @Override
    Object get(String param) throws RfidReaderException {
        Object[] value = new Object[1];
        // The library fills value[0], which is returned as is; the caller casts it to the type it
        // expects.
        check(mReader.ParamGet(Reader.Param.valueOf(param), value));
        return value[0];
    }

    @Override
    void set(String param, Object value) throws RfidReaderException {
        check(mReader.ParamSet(Reader.Param.valueOf(param), value));
    }

    @Override
    public void setRegion(Region region) throws RfidReaderException {
        doSetRegion(region);
        // commit writes synchronously; e.g. setting EU stores __regionId 3.
        prefs().putInt("__regionId", region.ordinal()).commit();
    }

    @Override
    public void setFreqHopTable(List<Integer> freqList) throws RfidReaderException {
        doSetFreqHopTable(freqList);
        // Stored as comma-joined kHz values, e.g. [920125, 920375] becomes "920125,920375".
        prefs().putString("__freqs", TextUtils.join(",", freqList)).commit();
    }

    @Override
    public String readTagData(String epc, int bank, int address, int byteNum, String passwd) throws RfidReaderException {
        String[] data = new String[1];
        check(mReader.GetTagData(epc, bank, address, byteNum, passwd, data));
        return data[0];
    }

    @Override
    public void writeTagData(String epc, int bank, int address, String data, String passwd) throws RfidReaderException {
        check(mReader.WriteTagData(epc, bank, address, data, passwd));
    }

    @Override
    public void lockTag(String epc, Gen2.LockBank bank, Gen2.LockType type, String passwd) throws RfidReaderException {
        check(mReader.LockTag(epc, bank.ordinal(), type.ordinal(), passwd));
    }

    @Override
    public void killTag(String epc, String passwd) throws RfidReaderException {
        check(mReader.KillTag(epc, passwd));
    }

    @Override
    public void release() {
        super.release();
        // Reading stops first, so the reader is not closed under a running inventory round.
        mReader.CloseReader();
    }

    /**
     * Changes the module's own baud rate. The host must then open the port at that rate.
     */
    boolean setDeviceBaudRate(int baudRate) throws RfidReaderException {
        set("BaudRate", baudRate);
        // Always true; a failure comes out of set as RfidReaderException instead.
        return true;
    }

    private void doSetRegion(Region region) throws RfidReaderException {
        set("Region", region.ordinal());
    }

    private void doSetFreqHopTable(List<Integer> freqList) throws RfidReaderException {
        set("HopTable", toArray(freqList));
    }

    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).edit();
    }

    private static void check(Reader.READER_ERR err) throws RfidReaderException {
        if (err != Reader.READER_ERR.MT_OK_ERR) {
            throw new RfidReaderException(err.toString());
        }
    }
}
