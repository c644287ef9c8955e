/*
 * Completes an auth-token request started by RedPacket.requestAuthToken. On success it stores the
 * returned token and the app user id, notifies the caller, then asks RedPacket to update settings.
 * On error it passes the code and message on.
 */
package com.ralnebex.redpacketsdk;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.Logger;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

class AuthTokenCallback implements RPValueCallback {
    final TokenData data;
    final RPCallback callback;
    final RedPacket packet;

    AuthTokenCallback(RedPacket packet, TokenData data, RPCallback callback) {
        this.packet = packet;
        this.data = data;
        this.callback = callback;
    }

    /**
     * Preferences are written before callback.onSuccess, so a caller that reads them inside
     * onSuccess already sees the new token and user id.
     */
    public void handleRPToken(String rpToken) {
        Logger.log("RedPacket", "Request RPToken Success");
        RPPreferenceManager.getInstance().setRPToken(rpToken);
        RPPreferenceManager.getInstance().setAppUserId(this.data.appUserId);
        this.callback.onSuccess();
        this.packet.updateSetting();
    }

    @Override
    public void onError(String code, String message) {
        this.callback.onError(code, message);
        Logger.log("RedPacket", "Request RPToken Error :" + message);
    }

    @Override
    public void onSuccess(Object result) {
        this.handleRPToken((String)result);
    }
}
