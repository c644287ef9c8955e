/*
 * Completes an RP token request made by RedPacket.requestRPToken, and also serves as the failure
 * path when AUTH_METHOD_YTX data cannot be read. On success it stores the token plus identity
 * fields chosen by data.authMethod. It then notifies the caller's RPCallback, then the optional
 * callback set with setRPTokenCallback, and finally triggers a settings update. Errors reach both
 * callbacks and write nothing to preferences.
 */
package com.ralnebex.redpacketsdk;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.Logger;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

class RPTokenCallback implements RPValueCallback {
    final RPCallback callback;
    final TokenData data;
    final RedPacket packet;

    RPTokenCallback(RedPacket packet, TokenData data, RPCallback callback) {
        this.packet = packet;
        this.data = data;
        this.callback = callback;
    }

    public void handleRPToken(String rpToken) {
        Logger.log("RedPacket", "Request RPToken Success");
        RPPreferenceManager.getInstance().setRPToken(rpToken);
        // EASEMOB keeps both the IM user id and the app user id. YTX stores userName as the app
        // user id, which is the value initRPToken later compares to detect an account change. Any
        // other method stores only the tokens.
        if(this.data.authMethod.equals("AUTH_METHOD_EASEMOB")) {
            RPPreferenceManager.getInstance().setIMUserId(this.data.imUserId);
            RPPreferenceManager.getInstance().setAppUserId(this.data.appUserId);
        } else if(this.data.authMethod.equals("AUTH_METHOD_YTX")) {
            RPPreferenceManager.getInstance().setAppUserId(this.data.userName);
            RPPreferenceManager.getInstance().setAuthTimestamp(this.data.timestamp);
            RPPreferenceManager.getInstance().setAppId(this.data.appId);
        }

        RPPreferenceManager.getInstance().setIMToken(this.data.imToken);
        this.callback.onSuccess();
        if(this.packet.rpTokenCallback != null) {
            this.packet.rpTokenCallback.onSuccess();
        }

        this.packet.updateSetting();
    }

    @Override
    public void onError(String code, String message) {
        Logger.log("RedPacket", "Request RPToken Error :" + message);
        this.callback.onError(code, message);
        if(this.packet.rpTokenCallback != null) {
            this.packet.rpTokenCallback.onError(code, message);
        }

    }

    @Override
    public void onSuccess(Object result) {
        this.handleRPToken((String)result);
    }
}
