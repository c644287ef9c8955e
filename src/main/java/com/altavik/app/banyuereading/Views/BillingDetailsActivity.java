/*
 * Shows a vertical list of billing entries built in memory. onCreate sets up the toolbar, whose
 * navigation click finishes the activity, and then calls init. init attaches a LinearLayoutManager
 * to the RecyclerView and hands BillingDetailAdapter a list of maps keyed "name", "time" and
 * "money", so those keys must match what the adapter reads.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.BillingDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 账单明细
 */
public class BillingDetailsActivity extends BaseActivity {

    private RecyclerView bill;
    Toolbar toolbar;
    Context context;
    RecyclerView.LayoutManager layoutManager ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_detail);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("账单明细");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // context is assigned before init because init passes it to both the layout manager and
        // the adapter.
        context = this;
        init();
    }

    private void init() {
        bill = findViewById(R.id.bill);
        // The false argument keeps the rows in top-to-bottom order rather than reversed.
        layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        bill.setLayoutManager(layoutManager);

        List<HashMap<String,Object>> list = new ArrayList<>();
        // The four fixed strings give four rows, each with the same time and amount; no request is
        // made to fill this screen.
        String[] its = new String[] {"借阅《小王子》","借阅《追风筝的人》","借阅《我与世界只差一个你》","借阅《烘焙大全》"};
        for (String s : its) {
            HashMap<String,Object> data = new HashMap<>();
            data.put("name",s);
            data.put("time","12-25 12:12");
            data.put("money","-2.00");
            list.add(data);
        }
        BillingDetailAdapter adapter = new BillingDetailAdapter(context,list);
        bill.setAdapter(adapter);
    }


}
