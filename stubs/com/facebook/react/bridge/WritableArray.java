// Stand-in for React Native's WritableArray: a list of maps sent to JavaScript, readable back as
// a list of HashMaps.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Only maps can be pushed, unlike React Native's WritableArray.
 */
public class WritableArray {
    private final ArrayList<WritableMap> maps = new ArrayList<>();

    public void pushMap(WritableMap map) {
        maps.add(map);
    }

    public int size() {
        return maps.size();
    }

    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (WritableMap map : maps) {
            list.add(map.toHashMap());
        }
        return list;
    }
}
