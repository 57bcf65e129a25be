// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): a user's profile, as a message's sender.
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
    final String userID;

    V2TIMUserInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    /** This server keeps no nicknames. */
    public String getNickName() {
        return null;
    }

    /** This server keeps no face URLs. */
    public String getFaceUrl() {
        return null;
    }
}
