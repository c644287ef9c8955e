/*
 * Stand-in (README) for WeChat Pay's SDK, a billing service: no WeChat runs here, so no payment
 * request reaches it and every order stays unpaid.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** False: the request reached no WeChat. */
    boolean sendReq(PayReq req);
}
