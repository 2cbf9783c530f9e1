package com.honeywell.rfidservice.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FotaUtil {

    private static final String TAG = "FotaUtil";

    /**
     * Copies srcPath to dstPath, replacing it. Any failure gives false.
     */
    public static boolean saveFirmwareToNewFile(String srcPath, String dstPath) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveFirmwareToNewFile: " + e.getMessage());
            return false;
        }
    }

    /**
     * An OTA file ends with one checksum byte: the sum of all bytes before it, modulo 256. An empty
     * or unreadable file gives false.
     */
    public static boolean otaFileChecksum(InputStream is) {
        try {
            InputStream in = new BufferedInputStream(is);
            int sum = 0;
            int last = -1;
            int b;
            while ((b = in.read()) >= 0) {
                if (last >= 0) {
                    sum += last;
                }
                last = b;
            }
            return last >= 0 && (sum & 0xff) == last;
        } catch (IOException e) {
            Log.e(TAG, "otaFileChecksum: " + e.getMessage());
            return false;
        }
    }
}
