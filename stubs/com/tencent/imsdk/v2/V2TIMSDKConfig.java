// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): the SDK's settings.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    int logLevel;

    public void setLogLevel(int logLevel) {
        // Kept but never read, so it changes no logging.
        this.logLevel = logLevel;
    }
}
