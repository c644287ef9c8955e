/*
 * Callback that receives a failure code, message and extra detail.
 */
package com.ralnebex.redpacketsdk.listener;

public interface FailureCallback  {
    void onErrorDetail(String code, String message, String detail);
}
