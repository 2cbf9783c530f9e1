// Stand-in for the serial UHF module library's Reader: opens the module attached at a serial port
// and sends it commands. Each call returns a READER_ERR; MT_OK_ERR is success.
package com.uhf.api.cls;

import hardware.UhfModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Reader {

    /** Modules attached by port path, e.g. "/dev/ttyMSM1": the hardware's input. */
    public static final Map<String, UhfModule> ports = new ConcurrentHashMap<String, UhfModule>();

    public enum READER_ERR {
        MT_OK_ERR,
        MT_IO_ERR,
        MT_CMD_FAILED_ERR
    }

    /** Module settings, by the names the module uses. */
    public enum Param {
        Region, HopTable, AntennaPower, Session, Profile, HardwareVersion, SoftwareVersion, Temperature, BaudRate, Carrier
    }

    private UhfModule mModule;

    /**
     * address is the port path, optionally with ":" and the baud rate. No module at the path is an
     * I/O error; a baud rate other than the module's gets no answer.
     */
    public READER_ERR InitReader_Notype(String address, int antennaCount) {
        String[] parts = address.split(":");
        UhfModule module = ports.get(parts[0]);
        if (module == null) {
            return READER_ERR.MT_IO_ERR;
        }
        if (parts.length > 1 && Integer.parseInt(parts[1]) != module.baudRate) {
            return READER_ERR.MT_CMD_FAILED_ERR;
        }
        mModule = module;
        return READER_ERR.MT_OK_ERR;
    }

    public void CloseReader() {
        mModule = null;
    }

    public READER_ERR ParamGet(Param param, Object[] value) {
        return run(() -> value[0] = mModule.get(param.name()));
    }

    public READER_ERR ParamSet(Param param, Object value) {
        return run(() -> mModule.set(param.name(), value));
    }

    /** tags gets each tag's EPC hex and the hex read from bank (negative for none). */
    public READER_ERR TagInventory(int timeoutMs, int bank, int address, int byteNum, Map<String, String> tags) {
        return run(() -> tags.putAll(mModule.inventory(timeoutMs, bank, address, byteNum)));
    }

    public READER_ERR GetTagData(String epc, int bank, int address, int byteNum, String passwd, String[] data) {
        return run(() -> data[0] = mModule.readData(epc, bank, address, byteNum, passwd));
    }

    public READER_ERR WriteTagData(String epc, int bank, int address, String data, String passwd) {
        return run(() -> mModule.writeData(epc, bank, address, data, passwd));
    }

    public READER_ERR LockTag(String epc, int lockBank, int lockType, String passwd) {
        return run(() -> mModule.lock(epc, lockBank, lockType, passwd));
    }

    public READER_ERR KillTag(String epc, String passwd) {
        return run(() -> mModule.kill(epc, passwd));
    }

    private READER_ERR run(Runnable command) {
        if (mModule == null) {
            return READER_ERR.MT_IO_ERR;
        }
        try {
            command.run();
            return READER_ERR.MT_OK_ERR;
        } catch (RuntimeException e) {
            return READER_ERR.MT_CMD_FAILED_ERR;
        }
    }
}
