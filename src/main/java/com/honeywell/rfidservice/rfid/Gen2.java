package com.honeywell.rfidservice.rfid;

/**
 * EPC Gen2 protocol values. The modules take each as its ordinal.
 */
public class Gen2 {

    public enum Session {
        S0, S1, S2, S3
    }

    public enum LockBank {
        KILL_PASSWORD, ACCESS_PASSWORD, EPC, TID, USER
    }

    public enum LockType {
        UNLOCK, LOCK, PERMA_UNLOCK, PERMA_LOCK
    }
}
