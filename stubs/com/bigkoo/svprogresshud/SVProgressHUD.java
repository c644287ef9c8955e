/*
 * A small working replacement for SVProgressHUD (README, stubs/): a progress HUD laid over the
 * activity's content, a spinner (or a tick for success) above its status text, catching the touches
 * under it. A success shows for a second and goes by itself.
 */
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {

    private final Context context;
    private FrameLayout overlay;
    private ProgressBar spinner;
    private TextView tick;
    private TextView status;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showWithStatus(String text) {
        show(text, false);
    }

    public void showSuccessWithStatus(String text) {
        if (show(text, true)) {
            overlay.postDelayed(dismissRunnable, 1000);
        }
    }

    public boolean isShowing() {
        return overlay != null && overlay.getParent() != null;
    }

    /**
     * The overlay is added and removed at once in this stub, while the library fades the HUD in
     * and out with animations.
     */
    public void dismiss() {
        if (isShowing()) {
            overlay.removeCallbacks(dismissRunnable);
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    private boolean show(String text, boolean success) {
        if (!(context instanceof Activity)) {
            return false;
        }
        if (overlay == null) {
            build();
        }
        overlay.removeCallbacks(dismissRunnable);
        spinner.setVisibility(success ? View.GONE : View.VISIBLE);
        tick.setVisibility(success ? View.VISIBLE : View.GONE);
        status.setText(text);
        if (!isShowing()) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return true;
    }

    private void build() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        overlay = new FrameLayout(context);
        overlay.setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        box.setBackground(background);
        spinner = new ProgressBar(context);
        tick = new TextView(context);
        tick.setText("✓");
        tick.setTextSize(32);
        tick.setTextColor(Color.WHITE);
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setPadding(0, pad / 2, 0, 0);
        box.addView(spinner);
        box.addView(tick);
        box.addView(status);
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
