/*
 * Plain stand-in for the Yuntongxun IM cloud SDK's ECDevice (README, stubs/): the IM cloud, never
 * connected here, so there is nothing to undo when the app un-initialises it.
 */
package com.yuntongxun.ecsdk;

public class ECDevice {

    /** The states of the connection to the IM cloud. */
    public enum ECConnectState {
        CONNECTING, CONNECT_FAILED, CONNECT_SUCCESS
    }

    private ECDevice() {
    }

    public static void unInitial() {
    }
}
