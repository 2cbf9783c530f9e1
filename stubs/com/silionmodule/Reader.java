// Stand-in for the Silion module library's Reader: commands to the UHF module inside the BLE sled,
// over the sled's Bluetooth link. A failed command throws IllegalStateException.
package com.silionmodule;

import com.bth.api.cls.Comm_Bluetooth;
import com.honeywell.rfidservice.RfidFirmwareUpdateListener;

import hardware.UhfModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class Reader {

    private final Comm_Bluetooth mComm;

    private Reader(Comm_Bluetooth comm) {
        mComm = comm;
    }

    public static Reader Create(ReaderType.AntTypeE type, Comm_Bluetooth comm) {
        module(comm);
        return new Reader(comm);
    }

    public Object paramGet(ParamNames param) {
        return module(mComm).get(param.name());
    }

    public void paramSet(ParamNames param, Object value) {
        module(mComm).set(param.name(), value);
    }

    /** Each tag's EPC hex with the hex read from bank, or null when bank is negative. */
    public Map<String, String> inventory(int timeoutMs, int bank, int address, int byteNum) {
        return module(mComm).inventory(timeoutMs, bank, address, byteNum);
    }

    public String readTagData(String epc, int bank, int address, int byteNum, String passwd) {
        return module(mComm).readData(epc, bank, address, byteNum, passwd);
    }

    public void writeTagData(String epc, int bank, int address, String data, String passwd) {
        module(mComm).writeData(epc, bank, address, data, passwd);
    }

    public void lockTag(String epc, int lockBank, int lockType, String passwd) {
        module(mComm).lock(epc, lockBank, lockType, passwd);
    }

    public void killTag(String epc, String passwd) {
        module(mComm).kill(epc, passwd);
    }

    /**
     * Sends the file to the module in 1 KB blocks, reporting the percent sent after each.
     */
    public void FirmwareLoad(String path, RfidFirmwareUpdateListener listener) throws IOException {
        UhfModule module = module(mComm);
        byte[] data = Files.readAllBytes(Paths.get(path));
        for (int sent = 0; sent < data.length; ) {
            sent = Math.min(sent + 1024, data.length);
            listener.onProgress(sent * 100 / data.length);
        }
        module.firmware = data;
    }

    private static UhfModule module(Comm_Bluetooth comm) {
        UhfModule module = comm.module();
        if (module == null) {
            throw new IllegalStateException("Not connected");
        }
        return module;
    }
}
