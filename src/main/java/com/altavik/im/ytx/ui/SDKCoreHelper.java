/*
 * Static holder for a pending software update and the IM connection state. The state field is
 * private and never reassigned here, so getConnectState always reports CONNECT_FAILED.
 */
package com.altavik.im.ytx.ui;

import com.yuntongxun.ecsdk.ECDevice;

/**
 * IM云的连接状态与软件更新信息；IM云在这里不连接
 */
public class SDKCoreHelper {

    /** 服务器下发的软件更新，没有时为 null */
    public static SoftUpdate mSoftUpdate;
    private static ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;

    public static ECDevice.ECConnectState getConnectState() {
        return mConnect;
    }

    /**
     * 软件更新：版本、说明、是否强制
     */
    public static class SoftUpdate {
        public String version;
        public String desc;
        public boolean force;

        public SoftUpdate(String version, String desc, boolean force) {
            this.version = version;
            this.desc = desc;
            this.force = force;
        }
    }
}
