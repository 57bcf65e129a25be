// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): a read receipt; this server sends none.
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
}
