/*
 * Settings screen that lists five rows in a RecyclerView, sends row taps to
 * SettingItemClickListener and logs the user out. init() builds the list from scratch. It is
 * called from onCreate, from onActivityResult after an edit screen returns, and from
 * PasswordChangeResultListener after a successful password change, so the phone number row shows
 * the current phonenumber field.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.SettingsFunctionAdapter;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseActivity {

    Context context = null;
    RecyclerView settings = null;
    Button logout = null;
    Toolbar toolbar = null;

    String phonenumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The phone number comes only from the launching intent. Without it the screen calls
        // finish(), which does not leave onCreate, so the views are still set up.
        phonenumber = getIntent().getStringExtra("phonenumber");
        if(phonenumber ==null){
            finish();
        }
        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    final void init(){
        settings = findViewById(R.id.settings);
        logout = findViewById(R.id.logout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        settings.setLayoutManager(linearLayoutManager);

        List<HashMap<String,Object>> list = new ArrayList<>();
        String[] its = {"手机号","消息提醒","密码设置","意见反馈","关于"};
        // Entries pair with titles by index: only the first row, the phone number, gets a
        // subtitle, and the others get an empty one. Row positions 1 to 4 are the cases
        // SettingItemClickListener switches on.
        String[] sui = {this.phonenumber,"","","","",""};
        for (int i=0;i<its.length;i++){
            HashMap<String,Object> data = new HashMap<>();
            data.put("title",its[i]);
            data.put("subTitle",sui[i]);
            list.add(data);
        }
        SettingsFunctionAdapter settingsFunctionAdapter = new SettingsFunctionAdapter(context,list);
        settingsFunctionAdapter.setOnItemClickListener(new SettingItemClickListener(this));
        settings.setAdapter(settingsFunctionAdapter);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out clears the analytics account, drops the stored login flag and opens
                // the login screen. It then closes both this activity and the home page through
                // its static reference.
                MANService manService = MANServiceProvider.getService();
                manService.getMANAnalytics().updateUserAccount("", "");
                Utils.setUserIsLogin(context, false);

                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                HomePageActivity.homePageActivity.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result replaces the phone number with the returned extra. A null data intent
        // throws inside the try, and the old number is kept. The list is rebuilt whatever the
        // result code, and requestCode is not checked.
        if(resultCode==RESULT_OK){
            try {
                phonenumber = data.getStringExtra("phonenumber");
            }catch (Exception e){

            }
        }
        init();
    }
}
