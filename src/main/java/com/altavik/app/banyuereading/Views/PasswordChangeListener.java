/*
 * Sends a password change to the server when the dialog reports an old and a new password. It
 * passes itself to PasswordChangeResultListener, so the reply can reach the settings activity and
 * close the same dialog. The activity and the dialog held here are the state that the result side
 * reads.
 */
package com.altavik.app.banyuereading.Views;

import android.os.Handler;

import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import org.xutils.http.RequestParams;

class PasswordChangeListener implements lib.NiftyDialogBuilder.Button1OnPasswordSetListener{

    final SettingItemClickListener itemClickListener;
    final NiftyDialogBuilder dialogBuilder;

    PasswordChangeListener(SettingItemClickListener itemClickListener, NiftyDialogBuilder dialogBuilder){
        this.itemClickListener = itemClickListener;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void passwordSet(String oldPassword, String newPassword) {
        // If either field is empty, no request is sent and nothing else happens here.
        if(oldPassword.equals("") || newPassword.equals("")) return;

        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/updateUserInfo");
        requestParams.addParameter("password",oldPassword);
        requestParams.addParameter("newPassword",newPassword);
        requestParams.addParameter("user_id", Utils.getUserID(itemClickListener.activity.context));

        // The Handler is created on the thread that calls passwordSet, which must have a Looper.
        RequestX.request(requestParams,new Handler(),new PasswordChangeResultListener(this));
    }
}
