package com.honeywell.rfidservice.rfid;

import java.util.TreeSet;

/**
 * Channel frequencies in kHz. ALL_AVAILABLE holds every region's channels in ascending order; the
 * service keeps one enable flag per entry.
 */
public class FreqHopTable {

    public static final int[] ALL_AVAILABLE;

    static {
        TreeSet<Integer> all = new TreeSet<Integer>();
        for (Region region : Region.values()) {
            for (int f : get(region)) {
                all.add(f);
            }
        }
        ALL_AVAILABLE = new int[all.size()];
        int i = 0;
        for (int f : all) {
            ALL_AVAILABLE[i++] = f;
        }
    }

    static int[] get(Region region) {
        int[] table = new int[region.count];
        for (int i = 0; i < table.length; i++) {
            table[i] = region.first + region.step * i;
        }
        return table;
    }
}
