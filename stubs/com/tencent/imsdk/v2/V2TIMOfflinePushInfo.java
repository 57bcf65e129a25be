// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): the text of a message's offline push.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    String desc;

    public void setDesc(String desc) {
        // Kept but never read: no push is sent.
        this.desc = desc;
    }
}
