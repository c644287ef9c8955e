/*
 * The layout and listeners are set up in the constructor, so the dialog is ready before show().
 * One click handler tells the two buttons apart by their ids.
 */
package com.altavik.app.banyuereading.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.altavik.app.banyuereading.R;

/**
 * 开柜确认对话框：确定后由调用者开启柜门，取消则关闭对话框
 */
public class OpenDoorDialog extends Dialog implements View.OnClickListener {

    private OnCloseListener listener;

    public OpenDoorDialog(Context context, int themeResId, OnCloseListener listener) {
        super(context, themeResId);
        this.listener = listener;
        setContentView(R.layout.dialog_open_door);
        findViewById(R.id.open_door_confirm).setOnClickListener(this);
        findViewById(R.id.open_door_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_door_confirm) {
            // The listener may be null: clicks are still handled, and cancel still closes the
            // dialog.
            if (listener != null) {
                listener.onClick(this, true);
            }
        } else {
            if (listener != null) {
                listener.onClick(this, false);
            }
            // The dialog is dismissed after the callback, so the listener still sees it showing.
            dismiss();
        }
    }

    public interface OnCloseListener {
        void onClick(OpenDoorDialog dialog, boolean confirm);
    }
}
