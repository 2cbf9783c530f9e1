/*
 * Drives the module reached over BLE through its library's Reader, running every command as a
 * lambda inside call, which turns any exception into RfidReaderException. Inventory, get and set
 * are the primitives behind SilionReader's reading loop and named settings, and setting names map
 * onto ParamNames by exact enum name. Region and hop table changes are only sent to the module;
 * nothing is saved locally, unlike the serial reader.
 */
package com.honeywell.rfidservice.rfid;

import com.silionmodule.ParamNames;
import com.silionmodule.Reader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Reader of the module inside the BLE sled. Its region and hop table are kept by the sled's flash,
 * which RfidService reads at each connection.
 */
public class SilionBleReader extends SilionReader {

    private final Reader mReader;

    public SilionBleReader(Reader reader) {
        mReader = reader;
    }

    @Override
    @SuppressWarnings("unchecked")
    Map<String, String> inventory(final TagAdditionData tagAdditionData, final int timeout) throws RfidReaderException {
        // The library returns an untyped result, and the cast relies on it mapping EPC hex to
        // addition data. With TagAdditionData.None the bank is -1 and zero bytes are requested.
        return (Map<String, String>) call(() -> mReader.inventory(timeout, tagAdditionData.bank, tagAdditionData.address, tagAdditionData.byteNum));
    }

    @Override
    Object get(String param) throws RfidReaderException {
        // ParamNames.valueOf throws for an unknown name, and because it runs inside the lambda,
        // call reports that as RfidReaderException too.
        return call(() -> mReader.paramGet(ParamNames.valueOf(param)));
    }

    @Override
    void set(String param, Object value) throws RfidReaderException {
        call(() -> {
            mReader.paramSet(ParamNames.valueOf(param), value);
            return null;
        });
    }

    @Override
    public void setRegion(Region region) throws RfidReaderException {
        doSetRegion(region);
    }

    @Override
    public void setFreqHopTable(List<Integer> freqList) throws RfidReaderException {
        doSetFreqHopTable(freqList);
    }

    @Override
    public String readTagData(String epc, int bank, int address, int byteNum, String passwd) throws RfidReaderException {
        return (String) call(() -> mReader.readTagData(epc, bank, address, byteNum, passwd));
    }

    @Override
    public void writeTagData(String epc, int bank, int address, String data, String passwd) throws RfidReaderException {
        call(() -> {
            mReader.writeTagData(epc, bank, address, data, passwd);
            return null;
        });
    }

    @Override
    public void lockTag(String epc, Gen2.LockBank bank, Gen2.LockType type, String passwd) throws RfidReaderException {
        call(() -> {
            // Lock bank and type are sent as their enum ordinals, e.g. EPC with PERMA_LOCK sends 2
            // and 3.
            mReader.lockTag(epc, bank.ordinal(), type.ordinal(), passwd);
            return null;
        });
    }

    @Override
    public void killTag(String epc, String passwd) throws RfidReaderException {
        call(() -> {
            mReader.killTag(epc, passwd);
            return null;
        });
    }

    private void doSetRegion(Region region) throws RfidReaderException {
        set("Region", region.ordinal());
    }

    private void doSetFreqHopTable(List<Integer> freqList) throws RfidReaderException {
        set("HopTable", toArray(freqList));
    }

    /**
     * The module library reports a failed command by throwing; it becomes an RfidReaderException.
     */
    private static Object call(Callable<Object> command) throws RfidReaderException {
        try {
            return command.call();
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null" rather than passing null
            // on.
            throw new RfidReaderException(String.valueOf(e.getMessage()));
        }
    }
}
