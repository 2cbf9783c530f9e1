// Stand-in for the Silion module library's ReaderType: antenna configurations.
package com.silionmodule;

public class ReaderType {

    public enum AntTypeE {
        ONE_ANT;

        /** By antenna count, from 1. */
        public static AntTypeE valueOf(int antennas) {
            return values()[antennas - 1];
        }
    }
}
