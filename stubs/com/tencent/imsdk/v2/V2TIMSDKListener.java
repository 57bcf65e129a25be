// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): is told how the connection to the server goes.
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    public void onConnecting() {
    }

    public void onConnectSuccess() {
    }

    /**
     * Never called by V2TIMManager, unlike the IM SDK.
     */
    public void onConnectFailed(int code, String error) {
    }
}
