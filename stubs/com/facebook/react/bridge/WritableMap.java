// Stand-in for React Native's WritableMap: a map sent to JavaScript, readable back as a HashMap.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Lacks React Native's putDouble, putNull, putMap and putArray.
 */
public interface WritableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    HashMap<String, Object> toHashMap();
}
