/*
 * Implements RawReader on top of three primitives each subclass supplies: one inventory round, and
 * getting or setting a module setting by name. syncRead turns a round's map into TagReadData, and
 * read starts a thread that repeats short rounds and passes their tags to the registered listeners
 * until stopRead clears mReadThread and joins it. Settings are read through get and cast to the
 * types the module returns. release stops reading and marks the reader unavailable; the subclasses
 * add their own cleanup after it.
 */
package com.honeywell.rfidservice.rfid;

import com.honeywell.rfidservice.utils.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * What the serial and the BLE reader share: continuous reading on a worker thread, and the module
 * settings, which each subclass gets and sets by name through its module library.
 */
abstract class SilionReader implements RawReader {

    private static final String TAG = "SilionReader";
    /**
     * Timeout of each round in the reading loop, so a stop is noticed within about one round.
     */
    private static final int READ_ROUND_MS = 100;

    /**
     * Copy-on-write lets listeners be added or removed while the reading thread iterates the set;
     * registering the same listener twice keeps one entry.
     */
    private final Set<OnTagReadListener> mListeners = new CopyOnWriteArraySet<OnTagReadListener>();
    /**
     * The thread that owns the current read, null when idle. The loop runs only while this field
     * still points at its own thread, so clearing it is the stop signal.
     */
    private volatile Thread mReadThread;
    private volatile boolean mReleased;

    /**
     * One inventory round: each tag's EPC hex with the hex of its addition data, null for None.
     */
    abstract Map<String, String> inventory(TagAdditionData tagAdditionData, int timeout) throws RfidReaderException;

    abstract Object get(String param) throws RfidReaderException;

    abstract void set(String param, Object value) throws RfidReaderException;

    @Override
    public boolean available() {
        return !mReleased;
    }

    @Override
    public TagReadData[] syncRead(int timeout) {
        return syncRead(TagAdditionData.None, timeout);
    }

    /**
     * A failed round logs and gives null.
     */
    @Override
    public TagReadData[] syncRead(TagAdditionData tagAdditionData, int timeout) {
        try {
            Map<String, String> tags = inventory(tagAdditionData, timeout);
            // Entries are copied in the map's iteration order; a round that found no tags gives an
            // empty array, not null.
            TagReadData[] result = new TagReadData[tags.size()];
            int i = 0;
            for (Map.Entry<String, String> tag : tags.entrySet()) {
                result[i++] = new TagReadData(tag.getKey(), tag.getValue());
            }
            return result;
        } catch (RfidReaderException e) {
            Log.e(TAG, "syncRead: " + e.getMessage());
            // Null rather than an empty array marks a failed round, so a caller can tell failure
            // from no tags.
            return null;
        }
    }

    @Override
    public boolean read(TagReadOption tagReadOption) {
        return read(TagAdditionData.None, tagReadOption);
    }

    /**
     * Starts a worker thread that hands each round that found tags to the listeners until
     * stopRead. Gives false while a read is already running.
     */
    @Override
    public synchronized boolean read(final TagAdditionData tagAdditionData, TagReadOption tagReadOption) {
        // Synchronized together with this check, so two concurrent callers cannot both start a
        // thread.
        if (mReadThread != null) {
            return false;
        }
        mReadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mReadThread == Thread.currentThread()) {
                    TagReadData[] tags = syncRead(tagAdditionData, READ_ROUND_MS);
                    // Checked again after the round, so a round that ends after stopRead is
                    // dropped instead of reaching the listeners.
                    if (tags != null && tags.length > 0 && mReadThread == Thread.currentThread()) {
                        for (OnTagReadListener listener : mListeners) {
                            listener.onTagRead(tags);
                        }
                    }
                }
            }
        });
        mReadThread.start();
        return true;
    }

    /**
     * Returns once the reading thread has delivered its last round, unless called from a listener
     * on that thread. Gives false when no read was running.
     */
    @Override
    public boolean stopRead() {
        Thread thread = mReadThread;
        // Cleared before the join; the loop sees the change at its next check and exits after at
        // most one round.
        mReadThread = null;
        if (thread == null) {
            return false;
        }
        // Joining from the reading thread itself, as a listener calling stopRead would, would wait
        // forever.
        if (thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the read still counts as stopped and true is
                // returned.
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    @Override
    public void setOnTagReadListener(OnTagReadListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeOnTagReadListener(OnTagReadListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public int[] getFreqHopTable() throws RfidReaderException {
        return (int[]) get("HopTable");
    }

    @Override
    public int[] getEntireFreqHopTable(Region region) {
        return FreqHopTable.get(region);
    }

    @Override
    public AntennaPower[] getAntennaPower() throws RfidReaderException {
        // The module gives one row per antenna as id, read power, write power; e.g. {1, 3000,
        // 3000} becomes antenna 1 at 30 dBm for both.
        int[][] rows = (int[][]) get("AntennaPower");
        AntennaPower[] powers = new AntennaPower[rows.length];
        for (int i = 0; i < rows.length; i++) {
            powers[i] = new AntennaPower(rows[i][0], rows[i][1], rows[i][2]);
        }
        return powers;
    }

    @Override
    public void setAntennaPower(AntennaPower[] powers) throws RfidReaderException {
        int[][] rows = new int[powers.length][];
        for (int i = 0; i < powers.length; i++) {
            rows[i] = new int[] {powers[i].getAntennaId(), powers[i].getReadPower(), powers[i].getWritePower()};
        }
        set("AntennaPower", rows);
    }

    @Override
    public Region getRegion() throws RfidReaderException {
        // The module reports the region as its ordinal, e.g. 2 gives NA; a value outside the enum
        // throws ArrayIndexOutOfBoundsException.
        return Region.values()[(Integer) get("Region")];
    }

    @Override
    public void setRegion(String region) throws RfidReaderException {
        // Needs the exact constant name, such as "EU"; any other string throws
        // IllegalArgumentException before anything is sent.
        setRegion(Region.valueOf(region));
    }

    @Override
    public String getHardwareVersion() throws RfidReaderException {
        return (String) get("HardwareVersion");
    }

    @Override
    public String getSoftwareVersion() throws RfidReaderException {
        return (String) get("SoftwareVersion");
    }

    @Override
    public float getTemperature() throws RfidReaderException {
        return (Float) get("Temperature");
    }

    @Override
    public Gen2.Session getSession() throws RfidReaderException {
        return Gen2.Session.values()[(Integer) get("Session")];
    }

    @Override
    public void setSession(Gen2.Session session) throws RfidReaderException {
        set("Session", session.ordinal());
    }

    @Override
    public int getProfile() throws RfidReaderException {
        return (Integer) get("Profile");
    }

    @Override
    public void setProfile(int profile) throws RfidReaderException {
        set("Profile", profile);
    }

    @Override
    public void release() {
        // Reading stops first, so the loop's thread has finished before the reader is marked
        // unavailable.
        stopRead();
        mReleased = true;
    }

    /**
     * Transmits an unmodulated carrier at frequency (kHz) under the rules of the region id.
     */
    void startCarrierTest(int region, int frequency) throws RfidReaderException {
        set("Carrier", new int[] {region, frequency});
    }

    /**
     * Setting Carrier to null ends the carrier that startCarrierTest set.
     */
    void stopCarrierTest() throws RfidReaderException {
        set("Carrier", null);
    }

    /**
     * Unboxes each element, so a null element throws NullPointerException; both subclasses send
     * hop tables through it as int[].
     */
    static int[] toArray(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        return a;
    }
}
