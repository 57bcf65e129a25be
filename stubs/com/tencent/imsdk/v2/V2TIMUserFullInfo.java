// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): a user's whole profile, as the server keeps it.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo extends V2TIMUserInfo {
    V2TIMUserFullInfo(String userID) {
        super(userID);
    }

    /** This server keeps no roles or levels. */
    public int getRole() {
        return 0;
    }

    public int getLevel() {
        return 0;
    }

    @Override
    public String toString() {
        return "V2TIMUserFullInfo{userID=" + userID + "}";
    }
}
