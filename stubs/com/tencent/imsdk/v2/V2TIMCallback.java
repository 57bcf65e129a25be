// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): the result of a call that hands nothing back.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
