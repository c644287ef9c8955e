/*
 * Registers the app's ID with WeChat each time this receiver gets a broadcast, using the APP_ID
 * held in Constants.
 */
package com.altavik.app.banyuereading.wxapi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 
 * 微信注册
 * @ClassName:     AppRegister.java
 */
public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A new API handle is built from the receiving context on every broadcast; nothing is kept
		// between calls.
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		msgApi.registerApp(Constants.APP_ID);
	}
}
