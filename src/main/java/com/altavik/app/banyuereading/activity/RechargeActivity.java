/*
 * Lets the user pick a top-up amount and a payment method, then creates an order on the server and
 * hands its payment data to the Alipay or WeChat Pay helper. Two radio groups of amounts are kept
 * mutually exclusive by onCheckedChanged, which writes the chosen amount into checkedMoney, while
 * the two payment rows set pay_way and toggle their radio buttons directly. The recharge button
 * calls pay only once both fields have moved off their "0" defaults. pay posts the user id, amount
 * and method, shows a progress dialog until the reply arrives, and passes each returned order map
 * to the helper chosen by pay_way.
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

/**
 * The activity listens to both amount groups itself, so one handler can see which group changed
 * and clear the other.
 */
public class RechargeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{


    private RadioButton weixinPay;
    private RadioButton alipayPay;
    private RadioGroup rg1;
    private RadioGroup rg2;
    private ProgressDialog pd;
    /**
     * "0" means no amount chosen yet; otherwise it holds the amount as text, one of 5, 10, 20, 50,
     * 100 or 200.
     */
    private String checkedMoney = "0";
    /**
     * "0" means no method chosen; the row handlers set it to "wxpay" or "alipay", and that exact
     * text is sent to the server and selects the payment branch.
     */
    private String pay_way = "0";

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_recharge);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.text_title)).setText("充值");
    }

    @Override
    public void initView() {
        weixinPay = (RadioButton)findViewById(R.id.weixinPay);
        alipayPay = (RadioButton)findViewById(R.id.alipayPay);
         rg1 = (RadioGroup)findViewById(R.id.radio_group1);
         rg2 = (RadioGroup)findViewById(R.id.radio_group2);
        rg1.setOnCheckedChangeListener(this);
        rg2.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        init();
    }
    private void init(){
        ((LinearLayout)findViewById(R.id.weixinPayLine)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are set explicitly so exactly one shows as checked after a row tap.
                weixinPay.setChecked(true);
                alipayPay.setChecked(false);
                pay_way = "wxpay";
            }
        });
        ((LinearLayout)findViewById(R.id.alipayPayLine)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinPay.setChecked(false);
                alipayPay.setChecked(true);
                pay_way = "alipay";
            }
        });
        TextView recharge = (TextView)findViewById(R.id.recharge);
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is checked before the method, so with neither chosen the user is
                // asked for an amount first.
                if(checkedMoney.equals("0")){
                    showToast("请选择充值金额");
                }
                else if(pay_way.equals("0")){
                    showToast("请选择支付方式");
                }else {
                    pay();
                }
            }
        });
    }

    private void pay() {
        // The dialog is cancelled in both callbacks, so it stays up only until the order request
        // finishes.
        pd = ProgressDialog.show(this, null, "请稍候...");
        OkHttpUtils.post().url("http://203.0.113.10/app/newCreateOrder")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("money", checkedMoney)
                .addParams("type", "3")
                .addParams("pay_method", pay_way)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                pd.cancel();
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    List<HashMap<String, Object>> dList = JSON.list(dMap);
                    // pay_way is read when the reply arrives, and each order map in the returned
                    // list goes to the matching helper.
                    for (HashMap<String, Object> m : dList) {
                        if (pay_way.equals("alipay")) {
                            pay_ali(m);
                        } else if (pay_way.equals("wxpay")) {
                            pay_wx(m);
                        }
                    }
                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
                pd.cancel();
            }
        });
    }


    private void pay_ali(HashMap<String, Object> m) {
        MyALipayUtils.ALiPayBuilder builder = new MyALipayUtils.ALiPayBuilder();
        // Alipay needs only the server-built orderInfo string, which is passed on as text.
        builder.build().toALiPay(RechargeActivity.this, String.valueOf(m.get("orderInfo")),"shop");
    }

    private void pay_wx(HashMap<String, Object> m) {
        WXPayUtils.WXPayBuilder builder = new WXPayUtils.WXPayBuilder();
        // The WeChat Pay fields are copied key by key from the order map; a missing key becomes
        // the text "null" through String.valueOf.
        builder.setAppId(String.valueOf(m.get("appid")))
                .setPartnerId(String.valueOf(m.get("partnerid")))
                .setPrepayId(String.valueOf(m.get("prepay_id")))
                .setNonceStr(String.valueOf(m.get("noncestr")))
                .setTimeStamp(String.valueOf(m.get("timestamp")))
                .setSign(String.valueOf(m.get("sign"))).build()
                .toWXPayNotSign(this, String.valueOf(m.get("appid")),"shop");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The two groups act as one: checking in one clears the other
        if(group != null && checkedId > 0){
            if (group == rg1) {
                rg2.clearCheck();
            } else if (group == rg2) {
                rg1.clearCheck();
            }
            group.check(checkedId);
            // Maps the checked button to its amount: tapping y_50 clears the other group and sets
            // checkedMoney to "50", and an id not listed here leaves the previous amount.
            switch (checkedId){
                case R.id.y_5:
                    checkedMoney = "5";
                    break;
                case R.id.y_100:
                    checkedMoney = "100";
                    break;
                case R.id.y_50:
                    checkedMoney = "50";
                    break;
                case R.id.y_20:
                    checkedMoney = "20";
                    break;
                case R.id.y_200:
                    checkedMoney = "200";
                    break;
                case R.id.y_10:
                    checkedMoney = "10";
                    break;
            }
        }
    }
}
