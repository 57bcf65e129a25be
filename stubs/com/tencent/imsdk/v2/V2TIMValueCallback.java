// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): the result of a call that hands back a value.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
