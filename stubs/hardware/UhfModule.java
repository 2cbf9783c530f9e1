// Stand-in for the hardware of a UHF RFID module (the one behind the serial port, or inside the
// BLE sled), shared by the serial and BLE module library stand-ins. Tests put tags in its field.
package hardware;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UhfModule {

    /** The tags in the module's field: the hardware's input. */
    public final List<Tag> field = new CopyOnWriteArrayList<Tag>();

    public final String hardwareVersion;
    public final String softwareVersion;
    public final float temperature;
    public volatile int baudRate = 230400;
    public volatile int region;
    public volatile int session;
    public volatile int profile;
    public volatile int[] hopTable = {};
    /** Rows of {antenna, read power, write power}. */
    public volatile int[][] antennaPowers = {};
    /** {region, frequency} while a carrier test runs, else null. */
    public volatile int[] carrier;
    public volatile byte[] firmware;

    public UhfModule(String hardwareVersion, String softwareVersion, float temperature) {
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;
        this.temperature = temperature;
    }

    /** Memory banks as upper-case hex: 0 reserved (kill and access passwords), 1 EPC, 2 TID, 3 user. */
    public static class Tag {
        final String[] mem;
        final int[] locks = new int[5];

        public Tag(String epc, String tid) {
            mem = new String[] {"0000000000000000", epc.toUpperCase(), tid.toUpperCase(), "00".repeat(32)};
        }
    }

    public Object get(String param) {
        switch (param) {
            case "Region": return region;
            case "HopTable": return hopTable;
            case "AntennaPower": return antennaPowers;
            case "Session": return session;
            case "Profile": return profile;
            case "HardwareVersion": return hardwareVersion;
            case "SoftwareVersion": return softwareVersion;
            case "Temperature": return temperature;
            default: throw new IllegalStateException("Unknown parameter " + param);
        }
    }

    public void set(String param, Object value) {
        switch (param) {
            case "Region": region = (Integer) value; break;
            case "HopTable": hopTable = (int[]) value; break;
            case "AntennaPower": antennaPowers = (int[][]) value; break;
            case "Session": session = (Integer) value; break;
            case "Profile": profile = (Integer) value; break;
            case "BaudRate": baudRate = (Integer) value; break;
            case "Carrier": carrier = (int[]) value; break;
            default: throw new IllegalStateException("Read-only parameter " + param);
        }
    }

    /**
     * One inventory round, taking timeoutMs of air time: each tag's EPC with the bytes read from
     * bank at the word address, or null when bank is negative.
     */
    public Map<String, String> inventory(int timeoutMs, int bank, int address, int byteNum) {
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, String> tags = new LinkedHashMap<String, String>();
        for (Tag t : field) {
            tags.put(t.mem[1], bank < 0 ? null : read(t, bank, address, byteNum));
        }
        return tags;
    }

    /**
     * Addresses count 16-bit words, as in Gen2; lengths count bytes. A bank under LOCK takes the
     * access password for writes (and for reads of the reserved bank); one under PERMA_LOCK refuses.
     */
    public synchronized String readData(String epc, int bank, int address, int byteNum, String passwd) {
        Tag t = tag(epc);
        access(t, bank, address, passwd, false);
        return read(t, bank, address, byteNum);
    }

    public synchronized void writeData(String epc, int bank, int address, String data, String passwd) {
        Tag t = tag(epc);
        access(t, bank, address, passwd, true);
        read(t, bank, address, data.length() / 2);
        String m = t.mem[bank];
        t.mem[bank] = m.substring(0, address * 4) + data.toUpperCase() + m.substring(address * 4 + data.length());
    }

    /** Lock bank and type are Gen2's, in order: kill, access, EPC, TID, user; unlock, lock, perma unlock, perma lock. */
    public synchronized void lock(String epc, int lockBank, int lockType, String passwd) {
        Tag t = tag(epc);
        if (!t.mem[0].substring(8).equalsIgnoreCase(passwd)) {
            throw new IllegalStateException("Wrong access password");
        }
        t.locks[lockBank] = lockType;
    }

    /** A tag is killed by its kill password, which must not be zero; it leaves the field. */
    public synchronized void kill(String epc, String passwd) {
        Tag t = tag(epc);
        String killPasswd = t.mem[0].substring(0, 8);
        if (killPasswd.equals("00000000") || !killPasswd.equalsIgnoreCase(passwd)) {
            throw new IllegalStateException("Kill refused");
        }
        field.remove(t);
    }

    private Tag tag(String epc) {
        for (Tag t : field) {
            if (t.mem[1].equalsIgnoreCase(epc)) {
                return t;
            }
        }
        throw new IllegalStateException("No tag " + epc);
    }

    private static void access(Tag t, int bank, int address, String passwd, boolean write) {
        int lock = t.locks[bank == 0 ? (address < 2 ? 0 : 1) : bank + 1];
        if ((write || bank == 0) && (lock == 3 || lock == 1 && !t.mem[0].substring(8).equalsIgnoreCase(passwd))) {
            throw new IllegalStateException("Memory locked");
        }
    }

    private static String read(Tag t, int bank, int address, int byteNum) {
        int from = address * 4;
        if (bank < 0 || bank > 3 || from + byteNum * 2 > t.mem[bank].length()) {
            throw new IllegalStateException("Out of memory range");
        }
        return t.mem[bank].substring(from, from + byteNum * 2);
    }
}
