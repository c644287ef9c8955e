/*
 * A small working replacement for the permission library's Rationale (README, stubs/): what the app
 * shows before a permission request, going on with it through the RequestExecutor. The app only
 * declares one (activity/ScanActivity); its requests go through tools.PermissionsHelper.
 */
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface Rationale {

    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}
