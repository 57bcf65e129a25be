// Stand-in for React Native's ReactApplicationContext: the Android context, plus the JavaScript
// side's modules, which the host supplies through putJSModule.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
    private final Map<Class<?>, Object> jsModules = new HashMap<>();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /**
     * Only this stub has putJSModule; React Native's bridge supplies JS modules.
     */
    public <T> void putJSModule(Class<T> type, T module) {
        jsModules.put(type, module);
    }

    public <T> T getJSModule(Class<T> type) {
        return type.cast(jsModules.get(type));
    }
}
