/*
 * Receives settings for RedPacket.updateSetting and takes no action on the array.
 */
package com.ralnebex.redpacketsdk;

import com.ralnebex.redpacketsdk.callback.SettingCallback;

class SettingInitCallback implements SettingCallback {
    final RedPacket packet;

    SettingInitCallback(RedPacket packet) {
        this.packet = packet;
    }

    @Override
    public void initSetting(String[] settings) {}
}
