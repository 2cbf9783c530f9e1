// Stand-in for Chainway's UHF module over UART: init opens it; during an inventory each round reads
// the tags in its field into the buffer, and readTagFromBuffer takes them out one at a time;
// stopInventory ends the inventory and free closes the module.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

public class RFIDWithUHFUART {

    private static RFIDWithUHFUART sInstance;

    /** The hardware's input: the tags in the module's field; null is a module that fails to start. */
    public volatile List<UHFTAGInfo> field = new CopyOnWriteArrayList<>();

    private boolean mOpen;
    private boolean mInventory;
    private final Queue<UHFTAGInfo> mBuffer = new ArrayDeque<>();

    public static synchronized RFIDWithUHFUART getInstance() {
        if (sInstance == null) {
            sInstance = new RFIDWithUHFUART();
        }
        return sInstance;
    }

    public synchronized boolean init() {
        mOpen = field != null;
        return mOpen;
    }

    public synchronized boolean startInventoryTag() {
        mInventory = mOpen;
        return mOpen;
    }

    public synchronized UHFTAGInfo readTagFromBuffer() {
        if (mInventory && mBuffer.isEmpty()) {
            mBuffer.addAll(field);
        }
        return mBuffer.poll();
    }

    public synchronized boolean stopInventory() {
        mInventory = false;
        return mOpen;
    }

    public synchronized boolean free() {
        mOpen = false;
        mInventory = false;
        mBuffer.clear();
        return true;
    }
}
