// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): one page of the conversation list.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversationResult {
    private final List<V2TIMConversation> conversationList;

    V2TIMConversationResult(List<V2TIMConversation> conversationList) {
        this.conversationList = conversationList;
    }

    /**
     * Lacks the IM SDK's getNextSeq and isFinished.
     */
    public List<V2TIMConversation> getConversationList() {
        return conversationList;
    }
}
