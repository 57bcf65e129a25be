// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): a group member's profile; this server serves no groups.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
}
