package com.honeywell.rfidservice.rfid;

/**
 * Options of a continuous read. The defaults are the only ones there are.
 */
public class TagReadOption {
}
