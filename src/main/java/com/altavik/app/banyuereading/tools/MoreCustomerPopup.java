/*
 * Both menu entries close the popup first; feedback then opens FeedbackActivity, and customer
 * service only shows a not-yet-available toast.
 */
package com.altavik.app.banyuereading.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.activity.FeedbackActivity;

/**
 * 首页右上角“更多”弹出的菜单：意见反馈、联系客服
 */
public class MoreCustomerPopup extends PopupWindow {

    public MoreCustomerPopup(final Activity activity) {
        // The final true argument makes the popup focusable, so the Back key closes it.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_more_customer, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // A background drawable, even a transparent one, is needed for outside touches to dismiss
        // the popup on older Android versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getContentView().findViewById(R.id.popupFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the popup is no longer showing when the user returns to
                // this screen.
                dismiss();
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
            }
        });
        getContentView().findViewById(R.id.popupCustomer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Toast.makeText(activity, "暂未开放", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
