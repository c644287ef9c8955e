/*
 * Keeps the question text until onCreate, where the layout is inflated and both buttons are wired
 * to one click handler that tells them apart by id.
 */
package com.altavik.app.banyuereading.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

/**
 * 确认对话框：显示一句询问，点“确定”回调 confirm=true（由调用者关闭），点“取消”关闭并回调 confirm=false
 */
public class SureDialog extends Dialog implements View.OnClickListener {
    private String content;
    private OnCloseListener listener;

    public SureDialog(Context context, String content, int themeResId, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop_sure);
        ((TextView) findViewById(R.id.sure_dialog_content)).setText(content);
        findViewById(R.id.sure_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.sure_dialog_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure_dialog_ok) {
            // The listener is called without a null check, so one must always be supplied.
            listener.onClick(this, true);
        } else {
            // Cancel dismisses the dialog before the callback, so the listener already sees it
            // closing.
            dismiss();
            listener.onClick(this, false);
        }
    }

    public interface OnCloseListener {
        void onClick(SureDialog dialog, boolean confirm);
    }
}
