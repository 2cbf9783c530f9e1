// Stand-in for the Silion module library's HardWareDetector: module types.
package com.silionmodule;

public class HardWareDetector {

    public enum Module_Type {
        MODOULE_SLR5300
    }
}
