/*
 * An AlertDialog with a message and negative and positive buttons, built by buildAlert. Both
 * listeners are also kept in fields. That way, if setDismissFalse was called before show, show can
 * replace each button's click handler with one that calls the listener but skips the automatic
 * dismiss.
 */
package com.altavik.im.ytx.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * 提示对话框：一条消息、取消与确定两个按钮；setDismissFalse 后点按钮不自动关闭
 */
public class ECAlertDialog extends AlertDialog {

    /**
     * Read only in show, so setDismissFalse has an effect only when it is called before show.
     */
    private boolean dismissOnClick = true;
    private OnClickListener negativeListener;
    private OnClickListener positiveListener;

    protected ECAlertDialog(Context context) {
        super(context);
    }

    public static ECAlertDialog buildAlert(Context context, CharSequence message, String negativeText, String positiveText,
                                           OnClickListener negativeClickListener, OnClickListener positiveClickListener) {
        ECAlertDialog dialog = new ECAlertDialog(context);
        dialog.setMessage(message);
        dialog.negativeListener = negativeClickListener;
        dialog.positiveListener = positiveClickListener;
        dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeClickListener);
        dialog.setButton(BUTTON_POSITIVE, positiveText, positiveClickListener);
        return dialog;
    }

    /**
     * 点击按钮后对话框不自动关闭，由监听自己关闭
     */
    public void setDismissFalse() {
        dismissOnClick = false;
    }

    @Override
    public void show() {
        super.show();
        // The buttons exist only after super.show creates the dialog's views, so replacing their
        // handlers must come after that call.
        if (!dismissOnClick) {
            keepOpen(BUTTON_NEGATIVE, negativeListener);
            keepOpen(BUTTON_POSITIVE, positiveListener);
        }
    }

    private void keepOpen(final int which, final OnClickListener listener) {
        Button button = getButton(which);
        if (button != null) {
            // This handler replaces the dialog's own click handling, so the dialog stays open. The
            // listener must call dismiss itself, and with a null listener the button does nothing.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(ECAlertDialog.this, which);
                }
            });
        }
    }
}
