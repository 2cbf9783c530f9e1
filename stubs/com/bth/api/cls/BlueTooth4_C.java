// Stand-in for the sled Bluetooth library's BlueTooth4_C: its discovered GATT services.
package com.bth.api.cls;

public class BlueTooth4_C {

    public static class BLEServices {
    }
}
