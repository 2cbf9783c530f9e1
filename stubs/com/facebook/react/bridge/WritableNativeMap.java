// Stand-in for React Native's WritableNativeMap: the object JavaScript receives; its toString
// shows the entries in the order they were put.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap {

    private final Map<String, Object> mMap = new LinkedHashMap<>();

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putMap(String key, WritableNativeMap value) {
        mMap.put(key, value);
    }

    public void putArray(String key, WritableNativeArray value) {
        mMap.put(key, value);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
