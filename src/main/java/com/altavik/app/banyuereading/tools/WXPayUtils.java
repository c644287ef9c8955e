/*
 * Hands a payment order that the server has already signed to the WeChat SDK. A caller fills a
 * WXPayBuilder with the order fields, calls build to get a WXPayUtils that holds that builder, and
 * then calls toWXPayNotSign. That method copies the fields into a PayReq and sends it, without
 * signing or checking anything locally.
 */
package com.altavik.app.banyuereading.tools;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：把服务器已签名的订单交给微信
 */
public class WXPayUtils {

    /**
     * The builder is kept by reference, not copied, so setter calls made on it after build still
     * change what toWXPayNotSign sends.
     */
    private WXPayBuilder builder;

    private WXPayUtils(WXPayBuilder builder) {
        this.builder = builder;
    }

    /** 订单已由服务器签名，这里不再签名 */
    public void toWXPayNotSign(Context context, String appId, String from) {
        // The given app id is registered with the SDK before sending; the request itself carries
        // the builder's fields plus a fixed package value.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = builder.appId;
        req.partnerId = builder.partnerId;
        req.prepayId = builder.prepayId;
        req.nonceStr = builder.nonceStr;
        req.timeStamp = builder.timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = builder.sign;
        // A false result from sendReq is the only failure handled here: a short toast shows and
        // nothing else happens.
        if (!api.sendReq(req)) {
            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static class WXPayBuilder {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public WXPayBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public WXPayBuilder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public WXPayBuilder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public WXPayBuilder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public WXPayBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public WXPayBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public WXPayUtils build() {
            return new WXPayUtils(this);
        }
    }
}
