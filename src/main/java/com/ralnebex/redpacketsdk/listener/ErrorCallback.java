/*
 * Callback that receives a failure as a code and message.
 */
package com.ralnebex.redpacketsdk.listener;

public interface ErrorCallback {

    void onFailed(String code, String message);
}
