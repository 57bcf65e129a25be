// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): is told of every message that reaches the logged-in user.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }

    /**
     * V2TIMManager never calls this or onRecvMessageRevoked.
     */
    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
    }

    public void onRecvMessageRevoked(String msgID) {
    }
}
