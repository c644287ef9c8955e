/*
 * Shows one book's shop details and its comment list, loaded for the book id held statically in
 * ShopDetailActivity. The root view is inflated and wired once by init, which ends with a first
 * InitData call; pull-to-refresh calls InitData again. InitData posts the user and book ids, fills
 * the text and image views, installs a fresh comment adapter, and writes the keep flag and cart
 * count back into ShopDetailActivity's static fields and setters. Tapping a child view in a
 * comment row calls zan, which posts a praise and raises that row's count locally on success. Taps
 * on the author, publisher or class rows open ShopSearchActivity with that row's current text.
 */
package com.altavik.app.banyuereading.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.activity.ShopDetailActivity;
import com.altavik.app.banyuereading.activity.ShopSearchActivity;
import com.altavik.app.banyuereading.adapter.ShopCommentAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShopGoodFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopGoodFragment extends Fragment implements View.OnClickListener{
    private RecyclerView recyclerView;
    /**
     * Cached root view, kept across onCreateView calls so the layout is inflated and init runs
     * only once per fragment instance even when the view is requested again.
     */
    private View convertView=null;
    private ImageView bookImg;
    private TextView bookName;
    private TextView share;
    private TextView price;
    private TextView oldPrice;
    private TextView manjian;
    private TextView baoyou;
    private TextView wrighter;
    private TextView cbs;
    private TextView clazz;
    private TextView nrjj;
    private TextView commentNum;
    /**
     * Replaced on every successful InitData; zan reads rows from whichever adapter is current, so
     * a position always refers to the latest comment list.
     */
    private ShopCommentAdapter adapter;
    private RelativeLayout writerAere;
    private RelativeLayout publishAere;
    private RelativeLayout classAere;
    /**
     * Its refreshing state is the busy indicator for both InitData and zan: each turns it on
     * before posting and both callbacks turn it off.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    public ShopGoodFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty and onCreate reads nothing from it, so every instance starts
     * the same way.
     */
    public static ShopGoodFragment newInstance() {
        ShopGoodFragment fragment = new ShopGoodFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(convertView==null){
            convertView = inflater.inflate(R.layout.fragment_shop_good, container, false);
            init(convertView);
        }
        // Later calls return the already filled view, so the shown data survives without a reload.
        return convertView;
    }

    private void init(View convertView){
        bookImg=convertView.findViewById(R.id.shop_good_img);
        bookName=convertView.findViewById(R.id.shop_good_name);
        share=convertView.findViewById(R.id.shop_good_share);
        price=convertView.findViewById(R.id.shop_good_price);
        oldPrice=convertView.findViewById(R.id.shop_good_oldprice);
        manjian=convertView.findViewById(R.id.shop_good_manjian);
        baoyou=convertView.findViewById(R.id.shop_good_baoyou);
        wrighter=convertView.findViewById(R.id.shop_good_wright);
        cbs=convertView.findViewById(R.id.shop_good_cbs);
        clazz=convertView.findViewById(R.id.shop_good_class);
        writerAere=convertView.findViewById(R.id.shop_good_writerAere);
        publishAere=convertView.findViewById(R.id.shop_good_publishAere);
        classAere=convertView.findViewById(R.id.shop_good_classAere);
        nrjj=convertView.findViewById(R.id.shop_good_nrjj);
        commentNum=convertView.findViewById(R.id.shop_good_commentNum);
        // setFlags replaces the paint's flags with only the strike-through flag, drawing the
        // original price crossed out beside the sell price.
        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        recyclerView=convertView.findViewById(R.id.shop_good_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        swipeRefreshLayout =convertView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InitData();
            }
        });
        // The fragment itself is the listener; onClick tells the three rows apart by view id.
        writerAere.setOnClickListener(this);
        publishAere.setOnClickListener(this);
        classAere.setOnClickListener(this);
        // The first load runs here, so it happens only when the view is first inflated, not on
        // every onCreateView.
        InitData();
    }

    /**
     * Shows the spinner if it is not already showing, then posts user_id and book_id;
     * ShopDetailActivity.book_id must already be set. A network error only clears the spinner,
     * leaving the previous data on screen.
     */
    public void InitData(){
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/goodsInfo")
                .addParams("user_id",Utils.getUserID(getActivity()))
                .addParams("book_id",ShopDetailActivity.book_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) { // 页面已关闭（fragment 已分离）
                            return;
                        }
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        // Success means the code, turned into text, contains 200; for example a
                        // code of 200 gives "200" and passes, any other result shows the server
                        // message as a toast.
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            List<HashMap<String, Object>> li = JSON.getResultList(String.valueOf(dMap.get("data")));
                            // Every entry in data repeats the whole update, so when several
                            // entries arrive the values of the last one are what stay on screen.
                            for (HashMap<String, Object> ma : li){
                                final List<HashMap<String ,Object>> dList=JSON.getResultList(String.valueOf(ma.get("commentList")));
                                // A new adapter is built per response instead of updating the old
                                // one; its child-click listener hands the tapped position to zan.
                                adapter=new ShopCommentAdapter(getActivity(),dList);
                                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                    @Override
                                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                        zan(position);
                                    }
                                });
                                recyclerView.setAdapter(adapter);
                                ShopDetailActivity.is_keep=String.valueOf(ma.get("isKeep"));
                                // shopCartCount must be a whole number: a missing value becomes
                                // the text null and parseInt throws NumberFormatException inside
                                // this callback.
                                ShopDetailActivity.shopCartCount= Integer.parseInt(String.valueOf(ma.get("shopCartCount")));
                                // Only the exact text 1 counts as kept; any other value, including
                                // a missing one, shows as not kept.
                                ShopDetailActivity.setKeep(ShopDetailActivity.is_keep.equals("1"));
                                ShopDetailActivity.setCarNum(ShopDetailActivity.shopCartCount);
                                HashMap<String,Object> goodDetail=JSON.getResultMap(String.valueOf(ma.get("goodsInfo")));
                                // The server's image path is appended to the fixed host; if
                                // loading fails the moren2 drawable is shown instead.
                                Glide.with(getActivity())
                                        .load("http://203.0.113.10/"+goodDetail.get("imgpath"))
                                        .error(R.drawable.moren2)
                                        .into(bookImg);
                                bookName.setText(String.valueOf(goodDetail.get("book_name")));
                                // Prices are shown as sent after the yuan sign, with no number
                                // formatting.
                                price.setText("¥ "+goodDetail.get("sell_price"));
                                oldPrice.setText("¥ "+goodDetail.get("price"));
                                wrighter.setText(String.valueOf(goodDetail.get("zzxx")));
                                cbs.setText(String.valueOf(goodDetail.get("cbs")));
                                clazz.setText(String.valueOf(goodDetail.get("class_name")));
                                nrjj.setText(String.valueOf(goodDetail.get("nrjj")));
                                // The count is wrapped in the label, e.g. commentnum 12 gives
                                // 评价(12).
                                commentNum.setText("评价("+goodDetail.get("commentnum")+")");
                            }
                        }else{
                            Toast.makeText(getContext(),String.valueOf(dMap.get("message")),Toast.LENGTH_SHORT).show();
                        }
                        // Reached after both the success and the server-error branch, so the
                        // spinner stops either way.
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }
    /**
     * Praises the comment at position in the current adapter: it reads the row's praisenum and
     * comment_id before posting, then on success writes the new count into the same row map and
     * redraws only that row. praisenum must parse as an integer before anything is sent, or
     * Integer.valueOf throws.
     */
    private void zan(final int position){
        final   HashMap<String,Object> data = adapter.getData().get(position);
        // Taken as a snapshot before the request; success adds one to this snapshot rather than
        // rereading the row.
        final int zanNum= Integer.valueOf(String.valueOf(data.get("praisenum")));
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/isPraise")
                .addParams("user_id",Utils.getUserID(getActivity()))
                .addParams("comment_id", String.valueOf(data.get("comment_id")))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) { // 页面已关闭（fragment 已分离）
                            return;
                        }
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            // The count is stored back as text, the same form it was read in; e.g.
                            // a snapshot of 4 becomes "5", and notifyItemChanged makes the row
                            // rebind with it.
                            data.put("praisenum",(zanNum+1)+"");
                            adapter.notifyItemChanged(position);
                            Toast.makeText(getContext(),String.valueOf(dMap.get("message")),Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getContext(),String.valueOf(dMap.get("message")),Toast.LENGTH_SHORT).show();
                        }
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each case sends the row's displayed text with type detail, i.e. whatever InitData last
        // set, or the layout's own text before the first load finishes.
        switch (v.getId()){
            case R.id.shop_good_writerAere:
                //作者
                Intent intent=new Intent(getContext(), ShopSearchActivity.class);
                intent.putExtra("data",wrighter.getText());
                intent.putExtra("type","detail");
                startActivity(intent);
                break;
            case R.id.shop_good_publishAere:
                //出版社搜索、
                Intent intent2=new Intent(getContext(), ShopSearchActivity.class);
                intent2.putExtra("data",cbs.getText());
                intent2.putExtra("type","detail");
                startActivity(intent2);
                break;
            case R.id.shop_good_classAere:
                //图书分类
                Intent intent3=new Intent(getContext(), ShopSearchActivity.class);
                intent3.putExtra("data",clazz.getText());
                intent3.putExtra("type","detail");
                startActivity(intent3);
                break;
        }
    }
}
