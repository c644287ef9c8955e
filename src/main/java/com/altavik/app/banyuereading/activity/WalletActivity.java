/*
 * Shows the user's wallet: the balance and deposit status fetched from the server, with links to
 * bills, recharging and paying the deposit. initData fires two independent POST requests. getData
 * writes the balance and deposit flag into the user state kept by Utils and updates the screen,
 * while getConfig stores the configured deposit amount. PAY_DEPOSIT starts at -1 and only
 * getData's response changes it, so the deposit button does nothing until that response arrives.
 * The recharge and deposit screens both use request code 301, and returning from either triggers a
 * delayed re-fetch of user info.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class WalletActivity extends BaseActivity {

    private LinearLayout recharge;
    private TextView tv;
    private Button bt;
    /**
     * Passed to DepositActivity under the extra key "deposite"; only getData moves it away from
     * -1.
     */
    private int PAY_DEPOSIT = -1;//-1尚未获取 0尚未交押金 1已交押金

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_wallet);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleBar = findViewById(R.id.text_title);
        TextView titleMore = findViewById(R.id.text_more);
        titleBar.setText("我的钱包");
        titleMore.setVisibility(View.VISIBLE);
        titleMore.setText("账单");
        titleMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WalletActivity.this, BillActivity.class));
            }
        });
    }

    @Override
    public void initView() {
        recharge = findViewById(R.id.recharge);
        tv = findViewById(R.id.pay);
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletActivity.this, RechargeActivity.class);
                // Shares request code 301 with the deposit screen, so onActivityResult refreshes
                // the same way after either one.
                startActivityForResult(intent, 301);
            }
        });
        bt = findViewById(R.id.check);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While user info is still loading (-1), the tap is ignored, so DepositActivity
                // never receives the unknown state.
                if (PAY_DEPOSIT != -1) {
                    Intent intent = new Intent(WalletActivity.this, DepositActivity.class);
                    intent.putExtra("deposite", PAY_DEPOSIT);
                    startActivityForResult(intent, 301);
                }
            }
        });

    }

    @Override
    public void initData() {
        getData();
        getConfig();
    }

    /**
     * Fetches user info for the stored user ID. Each entry in the result list overwrites the
     * balance and deposit state, so with several entries the last one wins. An empty list leaves
     * the screen and PAY_DEPOSIT unchanged, and the error callback does nothing.
     */
    private void getData() {
        OkHttpUtils.post().url("http://203.0.113.1/app/getUserinfo").addParams("user_id", Utils.getUserID(this)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                List<HashMap<String, Object>> dList = JSON.list(dMap);
                for (HashMap<String, Object> map : dList) {
                    String money = String.valueOf(map.get("money"));
                    // The raw money string is displayed as-is, while the stored copy is parsed to
                    // a float; for example "12.50" is shown as 12.50 and stored as 12.5.
                    Utils.setUserAcount(WalletActivity.this, Float.valueOf(money));
                    ((TextView) findViewById(R.id.moneyView)).setText(money);
                    String str = String.valueOf(map.get("deposit_state"));
                    // Any value containing the character 1 counts as paid; for example "1" is paid
                    // and "0" is not.
                    if (str.contains("1")) {
                        Utils.setUserDesipote(WalletActivity.this, true);
                        tv.setText("已交押金，可享受平台服务");
                        PAY_DEPOSIT = 1;
                    } else {
                        Utils.setUserDesipote(WalletActivity.this, false);
                        tv.setText("请先交押金，方可享受平台服务");
                        // Only the unpaid branch changes the button label, so in the paid case the
                        // layout's own text stays.
                        bt.setText("交纳押金");
                        PAY_DEPOSIT = 0;
                    }

                }
            }
        });
    }

    /**
     * Requests site configuration with no parameters and stores the deposit amount for use by
     * other screens.
     */
    private void getConfig() {
        OkHttpUtils.post().url("http://203.0.113.1/app/configInfo").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                List<HashMap<String, Object>> dList = JSON.list(dMap);
                for (HashMap<String, Object> map : dList) {
                    double d = Double.valueOf(String.valueOf(map.get("deposit_money")));
                    // Truncates toward zero before storing it as text; for example 99.9 becomes
                    // "99" and 100.0 becomes "100".
                    int money = Double.valueOf(d).intValue();
                    Utils.setDeposit(WalletActivity.this, money + "");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so backing out of either screen without completing it also
        // triggers the refresh.
        if (requestCode == 301) {
            // 2.5 秒后再查询，不阻塞界面
            tv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            }, 2500);
        }
    }
}
