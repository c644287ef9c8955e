/* Plain stand-in for the push service's SDK (an outside service): the answer of a registration. */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
