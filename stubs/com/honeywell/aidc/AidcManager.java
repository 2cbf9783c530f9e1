// Stand-in for Honeywell's AIDC library: AidcManager connects to the scanner and hands out its
// barcode readers.
package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    private final List<BarcodeReader> mReaders = new ArrayList<>();

    /** Like the library's service connection, the manager arrives later, on the main thread. */
    public static void create(Context context, CreatedCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCreated(new AidcManager()));
    }

    public BarcodeReader createBarcodeReader() {
        BarcodeReader reader = new BarcodeReader();
        mReaders.add(reader);
        return reader;
    }

    public void close() {
        for (BarcodeReader reader : mReaders) {
            reader.close();
        }
        mReaders.clear();
    }
}
