// Stand-in for React Native's DeviceEventManagerModule: only the JavaScript side's event emitter,
// which the host supplies.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
