/*
 * Maps taps on the settings list to actions by row position. The message reminder and password
 * rows open EditWithTextActivity for a result, feedback opens the feedback activity, and about
 * opens AboutActivity. Position 0, the phone number row, and any other position do nothing.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Intent;
import android.view.View;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.altavik.app.banyuereading.RecyclerAdapter.SettingsFunctionAdapter;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

class SettingItemClickListener implements SettingsFunctionAdapter.OnItemClickListener{

    final SettingActivity activity;

    SettingItemClickListener(SettingActivity _activity){
        this.activity = _activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case 1:
                //消息提醒
            {
                Intent intent = new Intent(activity.context, EditWithTextActivity.class);
                // Launched with request code 203; the answer comes back to
                // SettingActivity.onActivityResult, which rebuilds the list.
                intent.putExtra("inType", EditWithTextActivity.TYPE_SWITCH_SELECTOR);
                intent.putExtra("title", "消息提醒");
                intent.putExtra("subType", "");
                intent.putExtra("hintText", "请输入用户名");
                intent.putExtra("defaultText", "");
                intent.putExtra("defaultSelector", true);
                activity.startActivityForResult(intent, 203);
            }
            break;
            case 2:
            //密码设置
            {
                Intent intent = new Intent(activity.context, EditWithTextActivity.class);
                // Uses the same screen and request code as the reminder row, with inType telling
                // it to show the password reset form.
                intent.putExtra("inType", EditWithTextActivity.TYPE_PASSWORD_RESET);
                intent.putExtra("title", "修改密码");
                intent.putExtra("subType", "");
                intent.putExtra("hintText", "");
                intent.putExtra("defaultText", "");
                intent.putExtra("defaultSelector", true);
                activity.startActivityForResult(intent, 203);
            }
            break;
            case 3:
                //意见反馈
                FeedbackAPI.openFeedbackActivity();
                break;
            case 4:
                //关于
            {

                // Started without a result, so returning from it does not rebuild the settings
                // list.
                Intent intent = new Intent(activity,AboutActivity.class);
                activity.startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Dismisses the dialog; the view argument is not read.
     */
    private static void dismissOnClick(NiftyDialogBuilder dialogBuilder, View view) {
        dialogBuilder.dismiss();
    }

    private static void dismissOnClickAgain(NiftyDialogBuilder dialogBuilder, View view) {
        dialogBuilder.dismiss();
    }
}
