package com.honeywell.rfidservice.rfid;

/**
 * Regions the modules know. The ordinal is the region id kept in preferences and flash, and the
 * code sent to the module. Each region's channels are first + step * i, in kHz.
 */
public enum Region {
    China(920125, 250, 20),
    China840(840125, 250, 20),
    NA(902750, 500, 50),
    EU(865700, 600, 4);

    final int first;
    final int step;
    final int count;

    Region(int first, int step, int count) {
        this.first = first;
        this.step = step;
        this.count = count;
    }
}
