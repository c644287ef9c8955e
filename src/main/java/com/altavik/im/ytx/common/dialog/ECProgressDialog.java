/*
 * Progress dialog whose message is set at construction; touching outside it does not cancel it,
 * but the back key still can.
 */
package com.altavik.im.ytx.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的等待框
 */
public class ECProgressDialog extends ProgressDialog {

    public ECProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCanceledOnTouchOutside(false);
    }

    public ECProgressDialog(Context context, int resId) {
        this(context, context.getString(resId));
    }
}
