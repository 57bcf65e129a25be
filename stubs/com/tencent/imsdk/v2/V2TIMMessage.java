// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): a message, one copy for each side of a conversation.
package com.tencent.imsdk.v2;

public class V2TIMMessage implements Cloneable {
    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;
    static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;

    String msgID;
    long timestamp;
    String sender;
    String userID;
    int status;
    boolean isSelf;
    int elemType = V2TIM_ELEM_TYPE_NONE;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMImageElem imageElem;
    V2TIMSoundElem soundElem;

    public String getMsgID() {
        return msgID;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    /** This server keeps no nicknames, friend remarks or face URLs. */
    public String getNickName() {
        return null;
    }

    public String getFriendRemark() {
        return null;
    }

    public String getFaceUrl() {
        return null;
    }

    /** The other side of the C2C conversation. */
    public String getUserID() {
        return userID;
    }

    public int getStatus() {
        return status;
    }

    public int getElemType() {
        return elemType;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public V2TIMSoundElem getSoundElem() {
        return soundElem;
    }

    /** The copy that userID's side of the conversation keeps. */
    V2TIMMessage copyFor(String userID, boolean isSelf) {
        try {
            V2TIMMessage copy = (V2TIMMessage) clone();
            copy.userID = userID;
            copy.isSelf = isSelf;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
