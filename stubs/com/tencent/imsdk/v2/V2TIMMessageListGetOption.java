// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): which messages getHistoryMessageList reads.
package com.tencent.imsdk.v2;

public class V2TIMMessageListGetOption {
    public static final int V2TIM_GET_CLOUD_NEWER_MSG = 2;

    int getType;
    int count;
    String userID;
    V2TIMMessage lastMsg;

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setLastMsg(V2TIMMessage lastMsg) {
        this.lastMsg = lastMsg;
    }
}
