// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): a custom message's bytes.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
    byte[] data;

    public byte[] getData() {
        return data;
    }
}
