/*
 * Plain stand-in for the old WeChat SDK's IWXAPI (README, stubs/), a sign-in service with no WeChat
 * here: registering the app reaches no WeChat client.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** False: no WeChat client took the registration. */
    boolean registerApp(String appId);
}
