/*
 * Handles the user's deposit in one of two modes chosen by the "deposite" parameter: 0 pays the
 * deposit, 1 refunds it, and any other value closes the screen. The amount starts from the locally
 * stored deposit; in refund mode initData asks the server for the refundable sum and shows it.
 * Paying creates an order on the server and hands the returned payment data to the helper for the
 * selected method. Refunding posts one request and closes the screen on any server reply. The mode
 * read in initParams drives both initView and initData.
 */
package com.altavik.app.banyuereading.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.MyALipayUtils;
import com.altavik.app.banyuereading.tools.Utils;
import com.altavik.app.banyuereading.tools.WXPayUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class DepositActivity extends BaseActivity {

    private ProgressDialog pd;
    private RadioGroup paygroup;
    /**
     * Holds "0" until a payment row is tapped, then "wxpay" or "alipay". The value is sent to the
     * server as pay_method.
     */
    private String pay_way = "0";
    private RadioButton weixinPay;
    private RadioButton alipayPay;
    private TextView de;
    /**
     * 0 for paying, 1 for refunding, and -1 when the parameter is absent.
     */
    private int deposite;
    /**
     * Shown on screen and sent as the order amount. initParams overwrites this default with the
     * stored deposit.
     */
    private String depositMoney = "30";

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_deposit);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView titleBar = (TextView) findViewById(R.id.text_title);

        // A missing key yields -1, which takes the error branch below.
        deposite = params.getInt("deposite", -1);

        if (deposite == 0) {
            titleBar.setText("押金充值");
        } else if (deposite == 1) {
            titleBar.setText("押金退还");
        } else {
            showToast("押金状态异常");
            finish();
        }

        depositMoney = Utils.getDeposit(DepositActivity.this);
    }

    @Override
    public void initView() {
        TextView recharge = (TextView) findViewById(R.id.recharge);
        de = (TextView) findViewById(R.id.deposit_money);
        de.setText("¥ " + depositMoney);

        paygroup = (RadioGroup) findViewById(R.id.payWayGroup);
        // Refunding needs no payment method, so the method choice is hidden and the button is
        // relabelled.
        if (deposite == 1) {
            paygroup.setVisibility(View.GONE);
            recharge.setText("确认退款");
        }

        weixinPay = (RadioButton) findViewById(R.id.weixinPay);
        alipayPay = (RadioButton) findViewById(R.id.alipayPay);

        LinearLayout wl = (LinearLayout) findViewById(R.id.weixinPayLine);
        // Each row sets both radio buttons itself, keeping exactly one checked, and records the
        // matching pay_way.
        wl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinPay.setChecked(true);
                alipayPay.setChecked(false);
                pay_way = "wxpay";
            }
        });

        LinearLayout al = (LinearLayout) findViewById(R.id.alipayPayLine);
        al.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinPay.setChecked(false);
                alipayPay.setChecked(true);
                pay_way = "alipay";
            }
        });
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying requires a chosen method, while refunding goes straight to the request.
                if (deposite == 0) {
                    if (pay_way.equals("0")) {
                        showToast("请选择支付方式");
                    } else {
                        payDeposite();
                    }
                } else {
                    payBack();
                }

            }
        });
    }

    @Override
    public void initData() {
        // Only refund mode fetches the amount from the server; pay mode keeps the stored value.
        if (deposite == 1) {
            getDeposit();
        }
    }

    /**
     * Fetches the refundable amount and shows it as a whole number. A failed request leaves the
     * stored amount on screen.
     */
    private void getDeposit() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.1/app/refundMoney")
                .addParams("user_id", Utils.getUserID(DepositActivity.this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        final List<HashMap<String, Object>> dList = JSON.list(dMap);
                        for (HashMap<String, Object> m : dList) {
                            // Money is parsed as a double and truncated, so "30.5" shows as "¥
                            // 30". With several rows, the last one wins.
                            Double d = Double.valueOf(String.valueOf(m.get("money")));
                            int money = d.intValue();
                            depositMoney = money + "";
                            de.setText("¥ " + depositMoney);
                        }

                    }
                });
    }

    /**
     * Creates a deposit order for depositMoney with the chosen method, then hands each returned
     * order record to the matching payment helper.
     */
    private void payDeposite() {
        pd = ProgressDialog.show(DepositActivity.this, null, "请稍候...");

        OkHttpUtils
                .post()
                .url("http://203.0.113.1/app/newCreateOrder")
                .addParams("user_id", Utils.getUserID(DepositActivity.this))
                .addParams("money", depositMoney)
                .addParams("type", "2")
                .addParams("pay_method", pay_way)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        pd.cancel();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);

                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            final List<HashMap<String, Object>> dList = JSON.list(dMap);
                            // Each returned map goes to the helper named by pay_way. The progress
                            // dialog closes right after the hand-off, not when the payment
                            // completes.
                            for (HashMap<String, Object> map : dList) {
                                if (pay_way.equals("alipay")) {
                                    // 支付宝支付
                                    pay_ali(map);

                                } else if (pay_way.equals("wxpay")) {
                                    // 微信支付
                                    pay_wx(map);
                                }
                            }

                            pd.cancel();
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                            pd.cancel();
                        }

                    }
                });
    }

    private void pay_ali(HashMap<String, Object> m) {
        MyALipayUtils.ALiPayBuilder payBuilder = new MyALipayUtils.ALiPayBuilder();
        // The order string comes ready-made from the server response and is passed on unchanged.
        payBuilder.build().toALiPay(DepositActivity.this, String.valueOf(m.get("orderInfo")), "shop");
    }

    private void pay_wx(HashMap<String, Object> m) {
        WXPayUtils.WXPayBuilder wxPayBuilder = new WXPayUtils.WXPayBuilder();
        // Every field, including the sign value, is copied from the server response.
        wxPayBuilder.setAppId(String.valueOf(m.get("appid")))
                .setPartnerId(String.valueOf(m.get("partnerid")))
                .setPrepayId(String.valueOf(m.get("prepay_id")))
                .setNonceStr(String.valueOf(m.get("noncestr")))
                .setTimeStamp(String.valueOf(m.get("timestamp")))
                .setSign(String.valueOf(m.get("sign")))
                .build().toWXPayNotSign(DepositActivity.this, String.valueOf(m.get("appid")), "shop");
    }

    /**
     * Asks the server to return the deposit automatically. Any server reply, success or not, shows
     * its message and closes the screen, while a network failure only closes the dialog.
     */
    private void payBack() {
        pd = ProgressDialog.show(DepositActivity.this, null, "请稍候...");
        OkHttpUtils
                .post()
                .url("http://203.0.113.1/app/returnDepositByAutomatic")
                .addParams("user_id", Utils.getUserID(DepositActivity.this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        pd.cancel();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);

                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            showToast(String.valueOf(dMap.get("message")));
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }
                        pd.cancel();
                        finish();
                    }
                });
    }
}
