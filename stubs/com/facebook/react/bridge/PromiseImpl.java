// Stand-in for React Native's PromiseImpl: the promise JavaScript holds; its toString tells how it
// settled.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {

    private volatile String mState = "pending";

    @Override
    public void resolve(Object value) {
        mState = "resolved " + value;
    }

    @Override
    public void reject(String code, String message) {
        mState = "rejected " + code + ": " + message;
    }

    public boolean isSettled() {
        return !mState.equals("pending");
    }

    @Override
    public String toString() {
        return mState;
    }
}
