/*
 * Gives React Native a new list holding one DateUIMNativeModule built on the context it is handed;
 * ExampleHost.start takes that module as the list's first entry.
 */
package com.ixsarix.xni;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers DateUIMNativeModule ("MyIMNativeModule") with React Native.
 */
public class DateUIMPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new DateUIMNativeModule(reactContext));
        return modules;
    }
}
