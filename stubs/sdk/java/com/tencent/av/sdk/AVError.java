// Stand-in for the Tencent AV SDK's AVError: the result codes of this stand-in (0 = success).
package com.tencent.av.sdk;

public final class AVError {
    public static final int AV_OK = 0;
    public static final int AV_ERR_FAILED = 1;
    public static final int AV_ERR_HAS_IN_THE_STATE = 1003;
    public static final int AV_ERR_CONTEXT_NOT_STARTED = 1101;
    public static final int AV_ERR_NOT_IN_ROOM = 1201;
    public static final int AV_ERR_ENDPOINT_NOT_EXIST = 1301;
}
