/*
 * Holds the WeChat account values as compile-time string constants; AppRegister reads APP_ID when
 * registering the app with WeChat.
 */
package com.altavik.app.banyuereading.wxapi.util;

/**
 * 
 * 账号
 * @ClassName:     Constants.java
 *
 */
public class Constants {

	public static final String APP_ID 			= "YOUR_WECHAT_APP_ID";
	public static final String MCH_ID 			= "YOUR_WECHAT_MCH_ID";
	public static final String API_KEY 			= "YOUR_WECHAT_API_KEY";
	public static final String APP_Secret 		= "YOUR_WECHAT_APP_SECRET";

}
