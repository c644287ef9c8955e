/*
 * Builds login parameters for the ECSDK from a user ID plus the fixed app key and token, with
 * normal authentication and forced login mode.
 */
package com.altavik.ec;

import com.yuntongxun.ecsdk.ECInitParams;

public class EcOperation {
	
	/**
	 * Set on the params in Login2 together with token.
	 */
	public static final String appKey = "YOUR_YTX_APP_KEY";
	
	public static final String token = "YOUR_YTX_APP_TOKEN";
	
	public static void Login(String userID){
		
	}
	
	public static void Login2(String userID){
		ECInitParams params = ECInitParams.createParams();
		params.setUserid(userID);
		params.setAppKey(appKey);
		params.setToken(token);
		params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);// 登录模式
	}
}
