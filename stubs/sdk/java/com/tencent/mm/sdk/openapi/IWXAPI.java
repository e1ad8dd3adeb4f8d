// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi; the served open SDK uses
// another package). Only app registration is used.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    /** Registers the app id with the WeChat app on this device; false when that cannot be done. */
    boolean registerApp(String appId);
}
