/*
 * Lists the comments of the book whose id is held in ShopDetailActivity.book_id, ten per page, and
 * lets the user like one. init builds the list and adapter, then loads page one. Reaching the end
 * of the list raises PAGE_NUM and calls InitData again, while pull-to-refresh clears the list and
 * starts over from page one. Tapping a child view in a row sends a like request and, on success,
 * bumps that row's count in place. PAGE_NUM is shared by these paths and must match the pages
 * already shown.
 */
package com.altavik.app.banyuereading.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.activity.ShopDetailActivity;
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
 * Use the {@link ShopCoomentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopCoomentFragment extends Fragment {
    /**
     * Returned again by onCreateView, so a re-created view hierarchy reuses the same layout and
     * loaded pages instead of loading from scratch.
     */
    private View convertView=null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView shopComments;
    private RecyclerView.LayoutManager layoutManager;
    private ShopCommentAdapter adapter;

    public ShopCoomentFragment() {
        // Required empty public constructor
    }

    public static ShopCoomentFragment newInstance() {
        ShopCoomentFragment fragment = new ShopCoomentFragment();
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_shop_comment, container, false);
            init(convertView);
        }
        return convertView;
    }

    private void init(View convertView){
        shopComments=convertView.findViewById(R.id.shop_comment_comments);
        swipeRefreshLayout=convertView.findViewById(R.id.swipeRefreshLayout);
        layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        shopComments.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    // Refresh resets paging before the request: PAGE_NUM goes back to 1 and the
                    // adapter is emptied, since InitData appends rows rather than replacing them.
                    PAGE_NUM=1;
                    adapter.setNewData(null);
                InitData();
            }
        });
        adapter=new ShopCommentAdapter(getActivity(),null);
        // The adapter calls this when the user reaches the end of the list. The page number is
        // raised before the request so InitData asks for the next page, and it is lowered again if
        // that request fails.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                PAGE_NUM++;
                InitData();
            }
        });
        // A click on any child view in a row is treated as a like for that row's position.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                zan(position);
            }
        });
        shopComments.setAdapter(adapter);
        InitData();
    }

    //点赞
    private void zan(final int position){
        // The row's map is captured so the callback updates the same object the adapter displays;
        // praisenum must hold an integer as text.
        final HashMap<String,Object> data=adapter.getData().get(position);
        final int zanNum=Integer.valueOf(String.valueOf(data.get("praisenum")));
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils.post().url("http://203.0.113.10/app/isPraise").addParams("user_id",Utils.getUserID(getActivity())).addParams("comment_id",String.valueOf(data.get("comment_id"))).build().execute(new StringCallback() {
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
              HashMap<String,Object> dMap=JSON.getResultMap(response);
              if(String.valueOf(dMap.get("code")).contains("200")){
                    // The new count comes from the value read before the request (for example 4
                    // becomes 5). It is stored back as a string, and only that row is redrawn.
                    data.put("praisenum",(zanNum+1)+"");
                  adapter.notifyItemChanged(position);
                  Toast.makeText(ShopCoomentFragment.this.getContext(),String.valueOf(dMap.get("message")),Toast.LENGTH_SHORT).show();
              }else{
                  Toast.makeText(ShopCoomentFragment.this.getContext(),String.valueOf(dMap.get("message")),Toast.LENGTH_SHORT).show();
              }
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Number of the last page requested, starting at 1. PAGE_SIZE is the number of rows asked for
     * per page and also the threshold for detecting the last page.
     */
    private int PAGE_NUM=1;
    private int PAGE_SIZE=10;

    //查询
    public void InitData(){
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils.post().url("http://203.0.113.10/app/goodsCommentList").addParams("book_id", ShopDetailActivity.book_id).addParams("pageNum",PAGE_NUM+"").addParams("pageSize",PAGE_SIZE+"").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
               // Only a failed load-more (page above 1) is rolled back. For example, a failed page
               // 3 returns PAGE_NUM to 2, so the retry asks for page 3 again. A failed first page
               // just stops the spinner.
               if(PAGE_NUM>1){
                   PAGE_NUM--;
                   adapter.loadMoreFail();
               }
               if(swipeRefreshLayout.isRefreshing()){
                   swipeRefreshLayout.setRefreshing(false);
               }
            }

            @Override
            public void onResponse(String response, int id) {
                if (getActivity() == null) { // 页面已关闭（fragment 已分离）
                    return;
                }
                HashMap<String,Object> dMap= JSON.getRestMapData(response);
                if(String.valueOf(dMap.get("code")).contains("200")){
                    List<HashMap<String,Object>> dList=JSON.list(dMap);
                    // Rows are appended. With PAGE_SIZE 10, a reply of 7 rows marks the end so no
                    // more loads are requested, while exactly 10 rows allows another request even
                    // if the next page turns out empty.
                    adapter.addData(dList);
                    if(dList.size()<PAGE_SIZE){
                        adapter.loadMoreEnd();
                    }else{
                        adapter.loadMoreComplete();
                    }
                }else{
                    if(PAGE_NUM>1){
                        PAGE_NUM--;
                        adapter.loadMoreFail();
                    }
                    Toast.makeText(getContext(),String.valueOf(dMap.get("message")),Toast.LENGTH_SHORT).show();
                }
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
