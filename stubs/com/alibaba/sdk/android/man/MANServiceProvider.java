/*
 * Plain stand-in for Alibaba's mobile analytics (MAN), an outside service with no host here: the one
 * MANService of the process; nothing is sent anywhere.
 */
package com.alibaba.sdk.android.man;

public class MANServiceProvider {

    private static final MANService service = new MANService();

    private MANServiceProvider() {
    }

    public static MANService getService() {
        return service;
    }
}
