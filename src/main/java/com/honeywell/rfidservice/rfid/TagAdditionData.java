package com.honeywell.rfidservice.rfid;

/**
 * Data read from each tag along with its EPC during an inventory: none, or the first 12 bytes of
 * the TID bank.
 */
public enum TagAdditionData {
    None(-1, 0, 0),
    TID(2, 0, 12);

    final int bank;
    final int address;
    final int byteNum;

    TagAdditionData(int bank, int address, int byteNum) {
        this.bank = bank;
        this.address = address;
        this.byteNum = byteNum;
    }

    public static TagAdditionData get(String name) {
        return valueOf(name);
    }
}
