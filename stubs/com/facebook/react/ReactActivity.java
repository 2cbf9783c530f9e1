// Stand-in for React Native's ReactActivity: a plain Activity whose start has the application's
// ReactNativeHost build the React context and the native modules of its packages.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
                .createReactContextInBackground();
    }

    protected String getMainComponentName() {
        return null;
    }
}
