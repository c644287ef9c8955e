/*
 * Singleton entry point that decides, on each initRPToken call, whether the stored RP token can be
 * reused or a new one must be fetched. It also keeps a lazily built Volley queue for the SDK's
 * requests. initContext must run first, since it sets the application context that the queue and
 * preference store need. Token requests go through presenters paired with RPTokenCallback,
 * AuthTokenCallback or RefreshSignCallback, which write results into RPPreferenceManager, notify
 * the caller and then call updateSetting. The stored auth method picks the branch.
 */
package com.ralnebex.redpacketsdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter.impl.RPAuthTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SettingPresenter;
import com.ralnebex.redpacketsdk.utils.AppInfoProvider;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.Logger;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONObject;

public final class RedPacket {
	private static RedPacket instance;
	public static final String REQUEST_TAG = "VolleyRequestTag";
	private RequestQueue requestQueue;
	private RPRefreshSignListener refreshSignListener;
	private Context context;
	/**
	 * Optional second listener for RP token results, read by RPTokenCallback and notified after
	 * the caller's own RPCallback; AuthTokenCallback does not use it.
	 */
	RPCallback rpTokenCallback;

	void updateSetting() {

		// The settings result is handed to SettingInitCallback.
		new SettingPresenter(context, new SettingInitCallback(this)).initSetting();
	}

	void requestAuthToken(TokenData data, RPCallback callback) {
		new RPAuthTokenPresenter(context, new AuthTokenCallback(this, data, callback)).initAuthToken(data);
	}

	/**
	 * SIGN asks the host for a fresh signature and then an auth token, EASEMOB sends the caller's
	 * data, and YTX sends the data read by reflection. Any other method matches no branch, so the
	 * callback is never invoked.
	 */
	private void refreshRPToken(TokenData data, RPCallback callback, TokenData ytxData, String authMethod) {

		if (authMethod.equals("AUTH_METHOD_SIGN")) {
			refreshSignAndRPToken(callback);
		} else if (authMethod.equals("AUTH_METHOD_EASEMOB")) {
			requestRPToken(data, callback);
		} else if (authMethod.equals("AUTH_METHOD_YTX")) {
			requestRPToken(ytxData, callback);
		}
	}

	/**
	 * Reads the token data of the YTX SDK by reflection, if that SDK is present.
	 */
	private TokenData getTokenDataFromYtx() {
		Logger.log("RedPacket", "Get TokenData From YTX Start!");
		TokenData ytxData = new TokenData();
		// On any failure the exception is logged and null is returned, so no partly filled
		// TokenData reaches the account check or a token request.
		try {
			Class ytxClass = Class.forName("com.yuntongxun.ecsdk.ECDevice");
			Constructor constructor = ytxClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object ecDevice = constructor.newInstance();
			Method method = ytxClass.getDeclaredMethod("getDataMap");
			method.setAccessible(true);
			Object data = method.invoke(ecDevice);
			// The map's text is parsed as JSON; a missing key becomes an empty string through
			// optString, while text that is not JSON throws and leads to the null return.
			String dataString = data.toString();
			Logger.log("RedPacket", "TokenData String received");
			JSONObject rootobject = new JSONObject(dataString);
			ytxData.timestamp = rootobject.optString("timestamp");
			ytxData.imToken = rootobject.optString("imToken");
			ytxData.userName = rootobject.optString("userName");
			ytxData.appId = rootobject.optString("appId");
			ytxData.authMethod = "AUTH_METHOD_YTX";
			// Only a non-empty imToken overwrites the stored IM token, so an empty value keeps the
			// previous one.
			if (!TextUtils.isEmpty(ytxData.imToken))
				RPPreferenceManager.getInstance().setIMToken(ytxData.imToken);
			Logger.log("RedPacket", "TokenData Params :" + ytxData.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("RedPacket", "Get TokenData From YTX Exception :" + e.getMessage());
			return null;
		}
		return ytxData;
	}

	private void requestRPToken(TokenData data, RPCallback callback) {
		new RPTokenPresenter(context, new RPTokenCallback(this, data, callback)).initRPToken(data);
	}

	public static synchronized RedPacket getInstance() {
		if (null == instance) {
			instance = new RedPacket();
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		// A null or empty tag is replaced by REQUEST_TAG, so cancelPendingRequests(REQUEST_TAG)
		// cancels every untagged request at once.
		request.setTag(TextUtils.isEmpty(tag) ? REQUEST_TAG : tag);
		getRequestQueue().add(request);
	}

	public void cancelPendingRequests(Object tag) {
		// If nothing has been queued yet there is nothing to cancel, and the queue is not created
		// just for this.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// The queue needs a context, so calling this before initContext throws instead of
			// building a queue.
			if (context == null) {
				throw new NullPointerException("application context is null");
			}
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	public synchronized void initContext(Context context) {
		// Keeping the application context rather than the passed one lets the singleton hold it
		// without tying it to a shorter-lived component.
		this.context = context.getApplicationContext();
		RPPreferenceManager.init(this.context);
		FileUtil.init(this.context);
		// getDeviceId requires the READ_PHONE_STATE permission; without it, or where the platform
		// keeps the id from ordinary apps, it throws and no device id is stored.
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			RPPreferenceManager.getInstance().setDeviceId(tm.getDeviceId());
		} catch (SecurityException ignored) {
		}
		RPPreferenceManager.getInstance().setRetry(true);
	}

	public synchronized void initContext(Context context, String authMethod) {
		initContext(context);
		// initRPToken reads this value on every call to pick its branch; the one-argument
		// initContext leaves whatever value the preference manager already holds.
		RPPreferenceManager.getInstance().setAuthMethod(authMethod);
	}

	/**
	 * Order of checks: YTX data that cannot be read fails at once; no stored token means request
	 * one; an expired token means refresh; a valid token for a different user means clear the
	 * cache and refresh; otherwise reuse the local token and call onSuccess directly.
	 */
	public void initRPToken(TokenData data, RPCallback callback) {
		boolean isChanged = false;
		TokenData ytxData = null;
		String authMethod = RPPreferenceManager.getInstance().getAuthMethod();
		Logger.log("RedPacket", "RPToken AuthMethod :" + authMethod);

		// For EASEMOB the caller's data is completed with org and app names from AppInfoProvider,
		// and its IM token is stored before any token check.
		if (authMethod.equals("AUTH_METHOD_EASEMOB")) {
			data.orgName = AppInfoProvider.getInstance().getOrgName(context);
			data.appName = AppInfoProvider.getInstance().getAppName(context);
			RPPreferenceManager.getInstance().setIMToken(data.imToken);
			data.authMethod = "AUTH_METHOD_EASEMOB";
		} else if (authMethod.equals("AUTH_METHOD_YTX")) {
			ytxData = getTokenDataFromYtx();
			if (ytxData != null)
				ytxData.authMethod = "AUTH_METHOD_YTX";
		}

		if (data != null) {
			Logger.log("RedPacket", "TokenData Params :" + data.toString());
		}

		if (null == callback) {
			throw new IllegalArgumentException("RPCallback is null!");
		}

		// YTX data that could not be read fails the request as a failed token request does.
		if (authMethod.equals("AUTH_METHOD_YTX") && ytxData == null) {
			new RPTokenCallback(this, null, callback).onError("-1", "Get TokenData From YTX failed");
			return;
		}

		if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getRPToken())) {
			Logger.log("RedPacket", "RPToken Expired Time Left :" + (RPPreferenceManager.getInstance().getTokenExpiresTime() - System.currentTimeMillis()));
			// Expiry is an absolute time in milliseconds: with a stored expiry of 1,000,000 and a
			// current time of 1,000,001 the token counts as expired and is refreshed.
			if (System.currentTimeMillis() > RPPreferenceManager.getInstance().getTokenExpiresTime()) {
				Logger.log("RedPacket", "RPToken Expired , Refresh RPToken");
				refreshRPToken(data, callback, ytxData, authMethod);
			} else {
				Logger.log("RedPacket", "Checking Account Status...");
				// The stored app user id is compared with data.appUserId for EASEMOB and SIGN, and
				// with userName for YTX, matching what the token callbacks stored. With nothing to
				// compare, isChanged stays false.
				if (authMethod.equals("AUTH_METHOD_EASEMOB") || authMethod.equals("AUTH_METHOD_SIGN")) {
					if (data != null) {
						isChanged = !data.appUserId.equals(RPPreferenceManager.getInstance().getAppUserId());
					}

				} else if (authMethod.equals("AUTH_METHOD_YTX")) {
					if (ytxData != null)
						isChanged = !ytxData.userName.equals(RPPreferenceManager.getInstance().getAppUserId());
				}
				Logger.log("RedPacket", "Account Status :" + (isChanged ? "Account is Changed" : "Account is not Changed"));

				if (isChanged) {
					Logger.log("RedPacket", "Account is Changed , Request RPToken From Server");
					RPPreferenceManager.getInstance().clearCache();
					refreshRPToken(data, callback, ytxData, authMethod);
				} else {
					Logger.log("RedPacket", "Use Local RPToken");
					// settings are refreshed after two hours
					if (System.currentTimeMillis() - RPPreferenceManager.getInstance().getSettingExpiresTime() > 7200000L) {
						Logger.log("RedPacket", "Setting Expired ,Update Setting");
						updateSetting();
					}
					callback.onSuccess();
				}
			}
		} else {
			Logger.log("RedPacket", "RPToken Not Exist , Request From Server");
			refreshRPToken(data, callback, ytxData, authMethod);
		}
	}

	/**
	 * Throws when no RPRefreshSignListener is set. Otherwise the host receives a
	 * RefreshSignCallback and must call it back for the token flow to continue.
	 */
	public void refreshSignAndRPToken(RPCallback callback) {
		if (null == refreshSignListener) {
			throw new IllegalArgumentException("RPRefreshSignListener is null!");
		}

		refreshSignListener.onRefreshSign(new RefreshSignCallback(this, callback));
	}

	public void setDebugMode(boolean isDebug) {
		Logger.debug = isDebug;
	}

	public void setRPTokenCallback(RPCallback callback) {
		this.rpTokenCallback = callback;
	}


	public void setRefreshSignListener(RPRefreshSignListener listener) {
		refreshSignListener = listener;
	}

}
