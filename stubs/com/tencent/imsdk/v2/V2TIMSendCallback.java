// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): the result of a send, with the upload's progress in percent.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
