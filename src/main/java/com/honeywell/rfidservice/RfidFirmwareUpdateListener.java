package com.honeywell.rfidservice;

/**
 * Progress of a firmware load, in percent. 100 means the whole file was loaded.
 */
public interface RfidFirmwareUpdateListener {
    void onProgress(int percent);
}
