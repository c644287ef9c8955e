/*
 * Callback that receives a single string value when a request succeeds.
 */
package com.ralnebex.redpacketsdk.listener;

public interface SuccessCallback {
    void onReceived(String value);
}
