// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): the base of message elements; V2ProgressInfo is a download's progress.
package com.tencent.imsdk.v2;

public class V2TIMElem {
    /**
     * Empty, unlike the IM SDK's, which gives getCurrentSize and getTotalSize.
     */
    public static class V2ProgressInfo {
    }
}
