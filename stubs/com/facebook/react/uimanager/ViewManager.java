// Stand-in for React Native's ViewManager: the type of a package's custom views (the app has none).
package com.facebook.react.uimanager;

public abstract class ViewManager<T, C> {
}
