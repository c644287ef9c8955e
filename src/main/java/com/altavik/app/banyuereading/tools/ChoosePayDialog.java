/*
 * Inflates its layout in onCreate, where both payment buttons share one click handler on this
 * dialog.
 */
package com.altavik.app.banyuereading.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.altavik.app.banyuereading.R;

/**
 * 选择支付方式：微信支付回调 confirm=true，支付宝支付回调 confirm=false（由调用者关闭）
 */
public class ChoosePayDialog extends Dialog implements View.OnClickListener {
    private OnCloseListener listener;

    public ChoosePayDialog(Context context, OnCloseListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop_pay);
        findViewById(R.id.pay_dialog_wx).setOnClickListener(this);
        findViewById(R.id.pay_dialog_ali).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onCreate reach this handler, so any click that is not
        // on the WeChat button means Alipay. The listener must not be null, because it is called
        // without a check.
        listener.onClick(this, v.getId() == R.id.pay_dialog_wx);
    }

    public interface OnCloseListener {
        void onClick(ChoosePayDialog dialog, boolean confirm);
    }
}
