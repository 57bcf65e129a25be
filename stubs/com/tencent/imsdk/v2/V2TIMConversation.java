// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): one user's C2C conversation with another.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    static final int V2TIM_C2C = 1;

    private final String userID;
    final List<V2TIMMessage> messages = new ArrayList<>();
    int unreadCount;

    V2TIMConversation(String userID) {
        this.userID = userID;
    }

    public String getConversationID() {
        return "c2c_" + userID;
    }

    public int getType() {
        return V2TIM_C2C;
    }

    public String getUserID() {
        return userID;
    }

    /** This server keeps no nicknames, so a conversation shows the user ID. */
    public String getShowName() {
        return userID;
    }

    /** This server keeps no face URLs. */
    public String getFaceUrl() {
        return null;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return messages.get(messages.size() - 1);
    }
}
