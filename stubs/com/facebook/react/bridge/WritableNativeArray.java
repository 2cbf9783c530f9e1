// Stand-in for React Native's WritableNativeArray: the array JavaScript receives.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray {

    private final List<Object> mList = new ArrayList<>();

    public void pushString(String value) {
        mList.add(value);
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}
