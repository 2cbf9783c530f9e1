// Stand-in for React Native's ReactContext. React Native's bridge needs Android native libraries
// that don't load on the JVM, so this one plays the JavaScript side as well: call() reaches a
// module's @ReactMethod by the module's name, as NativeModules does, and every event sent through
// RCTDeviceEventEmitter lands in jsEvents, in order, as DeviceEventEmitter would deliver it.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ReactContext extends ContextWrapper {

    /** An event as JavaScript receives it: its name and its data. */
    public static final class JsEvent {
        public final String name;
        public final Object data;

        JsEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    public final BlockingQueue<JsEvent> jsEvents = new LinkedBlockingQueue<>();
    private final Map<String, NativeModule> mNativeModules = new ConcurrentHashMap<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
            (eventName, data) -> jsEvents.add(new JsEvent(eventName, data));

    public ReactContext(Context base) {
        super(base);
    }

    public void registerNativeModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            mNativeModules.put(module.getName(), module);
        }
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mEventEmitter);
    }

    /**
     * JavaScript's NativeModules[moduleName][methodName](...args). A method whose last parameter is
     * a Promise gets a new one, which is returned; other methods return null.
     */
    public PromiseImpl call(String moduleName, String methodName, Object... args)
            throws ReflectiveOperationException {
        NativeModule module = mNativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                PromiseImpl promise = null;
                Object[] callArgs = args;
                if (types.length > 0 && types[types.length - 1] == Promise.class) {
                    promise = new PromiseImpl();
                    callArgs = Arrays.copyOf(args, args.length + 1);
                    callArgs[args.length] = promise;
                }
                method.invoke(module, callArgs);
                return promise;
            }
        }
        throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName);
    }
}
