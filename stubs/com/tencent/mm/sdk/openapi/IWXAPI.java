/*
 * Plain stand-in for the old WeChat SDK's IWXAPI (README, stubs/), a sign-in and billing service with
 * no WeChat here: registering the app and a payment request reach no WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** False: no WeChat client took the registration. */
    boolean registerApp(String appId);

    /** False: the request reached no WeChat, so the order stays unpaid. */
    boolean sendReq(PayReq req);
}
