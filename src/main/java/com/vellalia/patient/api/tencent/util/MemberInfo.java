package com.vellalia.patient.api.tencent.util;

/**
 * 音视频房间成员
 */
public class MemberInfo {
    /** 成员的 identifier */
    public String identifier;
}
