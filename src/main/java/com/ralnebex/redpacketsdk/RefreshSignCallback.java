/*
 * Bridges the AUTH_METHOD_SIGN refresh. The host's RPRefreshSignListener delivers a TokenData
 * here, which is marked for auto registration and passed to RedPacket.requestAuthToken with the
 * original RPCallback. The result then reaches that caller through AuthTokenCallback.
 */
package com.ralnebex.redpacketsdk;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.Logger;

class RefreshSignCallback implements RPValueCallback {
    final RPCallback callback;
    final RedPacket packet;

    RefreshSignCallback(RedPacket packet, RPCallback callback) {
        this.packet = packet;
        this.callback = callback;
    }

    public void handleTokenData(TokenData tokenData) {
        Logger.log("RedPacket", "Refresh Sign Success TokenData : " + tokenData.toString());
        tokenData.autoRegister = "1";
        this.packet.requestAuthToken(tokenData, this.callback);
    }

    @Override
    public void onError(String code, String message) {
        // Errors are logged and passed on to the caller's RPCallback.
        Logger.log("RedPacket", "Refresh Sign Error :" + message);
        this.callback.onError(code, message);
    }

    @Override
    public void onSuccess(Object result) {
        // The listener must pass a TokenData; any other result type throws ClassCastException
        // here.
        this.handleTokenData((TokenData)result);
    }
}
