/*
 * Everything is inflated and wired in the constructor, so the setters below can be used before
 * show(). The caller drives the progress views during a download and hears about both buttons
 * through one listener.
 */
package com.altavik.app.banyuereading.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

/**
 * 版本更新对话框：更新说明、下载进度；强制更新（is_mandatory为1）时没有取消按钮
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private TextView titleTxt;
    private TextView progressTxt;
    private ProgressBar progressBar;
    private Button confirmBtn;
    private Button cancelBtn;
    private OnCloseListener listener;

    public UpdateDialog(Context context, int themeResId, String content, String is_mandatory, OnCloseListener listener) {
        super(context, themeResId);
        this.listener = listener;
        setContentView(R.layout.dialog_update);
        titleTxt = findViewById(R.id.update_title);
        ((TextView) findViewById(R.id.update_content)).setText(content);
        progressTxt = findViewById(R.id.update_percent);
        progressBar = findViewById(R.id.update_progress);
        confirmBtn = findViewById(R.id.update_confirm);
        cancelBtn = findViewById(R.id.update_cancel);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Only the exact text "1" hides the cancel button; null or any other value keeps it.
        if ("1".equals(is_mandatory)) {
            cancelBtn.setVisibility(View.GONE);
        }
    }

    public UpdateDialog setTitle(String title) {
        titleTxt.setText(title);
        // Returns this so the title can be set in the same expression that builds the dialog.
        return this;
    }

    /**
     * Enables or disables both buttons together, for example to block repeated taps while a
     * download runs.
     */
    public void setButtonEnable(boolean enable) {
        confirmBtn.setEnabled(enable);
        cancelBtn.setEnabled(enable);
    }

    public void showProgressbar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressTxt.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setprogress(int progress) {
        progressBar.setProgress(progress);
        // The text assumes a 0 to 100 scale: 37 moves the bar to 37 and shows "37%", while the
        // bar's own maximum comes from the layout or the ProgressBar default.
        progressTxt.setText(progress + "%");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update_confirm) {
            if (listener != null) {
                // Confirm leaves the dialog open so it can go on to show progress. A null listener
                // is allowed for both buttons.
                listener.onClick(this, true);
            }
        } else {
            if (listener != null) {
                listener.onClick(this, false);
            }
            dismiss();
        }
    }

    public interface OnCloseListener {
        void onClick(UpdateDialog dialog, boolean confirm);
    }
}
