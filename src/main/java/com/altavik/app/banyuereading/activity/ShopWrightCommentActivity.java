/*
 * Collects a review for each product in a shop order plus three order-wide star ratings, then
 * posts them together. initParams takes the order id from the "data" extra, initView sets up a
 * list whose footer holds the three rating bars, and getData fills the list with the order's
 * product snapshots. The toolbar's right-hand button runs checkData, which sends nothing until the
 * snapshots are loaded and each has a non-empty content value. It then posts them as a JSON array
 * with the footer ratings and, on success, finishes with RESULT_OK.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.ShopWrightCommentAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopWrightCommentActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Snapshot maps for the order's products; checkData reads each map's content and star back
     * from here. Null until the order reply arrives.
     */
    private List<HashMap<String, Object>> goodsSnapshotList;
    private ShopWrightCommentAdapter adapter;
    /**
     * Order id from the "data" extra; used both to load the order and to file the comments against
     * it.
     */
    private String shop_order_id;
    private RatingBar ratingBar_bao;
    private RatingBar ratingBar_wu;
    private RatingBar ratingBar_tai;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_shop_wright_comment);
    }

    @Override
    public void initParams(Bundle params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            steepStatusBar(false);//透明状态栏
        }
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopWrightCommentActivity.this.finish();
            }
        });
        findViewById(R.id.text_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText("评价");
        shop_order_id = params.getString("data");
    }

    @Override
    public void initView() {
        // Inflated with no parent so it can be added as the adapter's footer; the rating bars are
        // looked up inside it, not in the activity layout.
        View footer = View.inflate(this, R.layout.activity_shop_wright_comment_footer, null);
        ratingBar_bao = footer.findViewById(R.id.bookRating_bao);
        ratingBar_wu = footer.findViewById(R.id.bookRating_wu);
        ratingBar_tai = footer.findViewById(R.id.bookRating_tai);
        recyclerView = this.findViewById(R.id.suggestion);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no data; getData fills it through replaceData once the order arrives.
        adapter = new ShopWrightCommentAdapter(this, null);
        bindAdapter(recyclerView, adapter);
        adapter.bindToRecyclerView(recyclerView);
        adapter.addFooterView(footer);
    }

    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        OkHttpUtils.post().url("http://203.0.113.1/app/shopOrderInfo")
                .addParams("shop_order_id", shop_order_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            List<HashMap<String, Object>> dList = JSON.list(dMap);
                            // replaceData runs once per entry in the reply's list, so with several
                            // entries the last one's snapshots are what stay shown and get
                            // checked.
                            for (HashMap<String, Object> m : dList) {
                                goodsSnapshotList = JSON.getResultList(String.valueOf(m.get("goodsSnapshotList")));
                                adapter.replaceData(goodsSnapshotList);
                            }
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }
                    }
                });
    }

    /**
     * Both handled ids open ShopAddressListActivity; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_check_order_addressAere:
                startActivity(new Intent(this, ShopAddressListActivity.class));
                break;
            case R.id.shop_check_order_fapiaoAere:
                startActivity(new Intent(this, ShopAddressListActivity.class));
                break;
        }
    }

    private void checkData() {
        if (goodsSnapshotList == null) { // 订单信息还未加载成功
            // Uses the same prompt as a missing review, so tapping before the order loads just
            // asks for the reviews.
            showToast("请输入完整的商品评价");
            return;
        }
        JSONArray array = new JSONArray();
        // Stops at the first product with missing or empty content, so nothing is posted unless
        // all have one; whitespace-only text counts as content because it is not trimmed.
        for (int i = 0; i < goodsSnapshotList.size(); i++) {
            // 评价和星级记在每件商品自己的数据里（列表的视图会复用给别的行）
            String review = goodsSnapshotList.get(i).get("content") == null ? "" : String.valueOf(goodsSnapshotList.get(i).get("content"));
            if (review.equals("")) {
                showToast("请输入完整的商品评价");
                return;
            }
            // Concatenation turns a missing star into the text "null" rather than failing.
            String star = goodsSnapshotList.get(i).get("star") + "";
            JSONObject job = new JSONObject();
            try {
                job.put("snapshot_id", String.valueOf(goodsSnapshotList.get(i).get("snapshot_id")));
                job.put("content", review);
                job.put("star", star);
                array.put(job);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The array text looks like [{"snapshot_id":"7","content":"good","star":"5"}], one object
        // per product in list order.
        String comments = array.toString();
        OkHttpUtils.post().url("http://203.0.113.1/app/addComment")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("shop_order_id", shop_order_id)//订单id
                .addParams("json", comments)
                .addParams("pack_stars", ratingBar_bao.getRating() + "")
                .addParams("logistics_stars", ratingBar_wu.getRating() + "")
                .addParams("service_stars", ratingBar_tai.getRating() + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            showToast(String.valueOf(dMap.get("message")));
                            // RESULT_OK tells the caller the review was accepted; on a non-200
                            // code the screen stays open showing the server message.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }
                    }
                });
    }

}
