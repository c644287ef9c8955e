/*
 * Handles the server's reply to a password change. It parses the JSON, shows the server message in
 * a Snackbar on the settings toolbar, rebuilds the settings list on success and then dismisses the
 * password dialog. It reaches the activity and the dialog through the PasswordChangeListener that
 * started the request.
 */
package com.altavik.app.banyuereading.Views;

import android.support.design.widget.Snackbar;

import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;

import java.util.HashMap;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import org.xutils.common.Callback;

class PasswordChangeResultListener implements RequestX.OnGetResultListener{

    final PasswordChangeListener passwordChangeListener;

    PasswordChangeResultListener(PasswordChangeListener listener){
        this.passwordChangeListener = listener;
    }

    @Override
    public void onResult(String result) {
        HashMap<String,Object> dMap = JSON.getResultMap(result);
        SettingActivity activity = passwordChangeListener.itemClickListener.activity;
        // Success means a code whose text contains 200, so a numeric 200 passes. A missing code
        // reads as null and falls to the else branch.
        if(String.valueOf(dMap.get("code")).contains("200")){
            Snackbar.make(activity.toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
            activity.init();
        }else{
            Snackbar.make(activity.toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
        }
        NiftyDialogBuilder dialogBuilder = passwordChangeListener.dialogBuilder;
        dialogBuilder.dismiss();
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }
}
