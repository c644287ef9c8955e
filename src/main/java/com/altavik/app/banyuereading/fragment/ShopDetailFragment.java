/*
 * Shows the content introduction text for the book whose id is in ShopDetailActivity.book_id. init
 * finds the text view and spinner, wires pull-to-refresh to InitData, and loads once. InitData
 * posts the id, writes the nrjj field of the reply into the text view, and stops the spinner in
 * both callbacks unless the fragment has been detached.
 */
package com.altavik.app.banyuereading.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.activity.ShopDetailActivity;
import com.altavik.app.banyuereading.tools.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShopDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopDetailFragment extends Fragment {
    /**
     * Returned again by onCreateView, so the text is loaded only when the layout is first
     * inflated.
     */
    private View convertView=null;
    private TextView nrjj;
    public SwipeRefreshLayout swipeRefreshLayout;

    public ShopDetailFragment() {
        // Required empty public constructor
    }

    public static ShopDetailFragment newInstance() {
        ShopDetailFragment fragment = new ShopDetailFragment();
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
            convertView = inflater.inflate(R.layout.fragment_shop_detail, container, false);
            init(convertView);
        }
        return convertView;
    }

    private void init(View convertView){
        nrjj=convertView.findViewById(R.id.shop_detail_nrjj);
        swipeRefreshLayout= convertView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            InitData();
          }
        });
        InitData();
    }

    public void InitData(){
       // Turns the spinner on for the first load; a pull has already turned it on.
       if(!swipeRefreshLayout.isRefreshing()){
           swipeRefreshLayout.setRefreshing(true);
       }
       OkHttpUtils.post().url("http://203.0.113.10/app/goodsContentInfo").addParams("book_id", ShopDetailActivity.book_id).build().execute(new StringCallback() {
           @Override
           public void onError(Call call, Exception e, int id) {
             // On failure the previous text stays and only the spinner stops.
             if(swipeRefreshLayout.isRefreshing()){
                 swipeRefreshLayout.setRefreshing(false);
             }
           }

           @Override
           public void onResponse(String response, int id) {
            if (getActivity() == null) { // 页面已关闭（fragment 已分离）
                return;
            }
            HashMap<String,Object> dMap= JSON.getResultMap(response);
            if(String.valueOf(dMap.get("code")).contains("200")){
                // Each record overwrites the same text view, so the last one is shown; an empty
                // list leaves the previous text in place.
                List<HashMap<String,Object>> li=JSON.getResultList(String.valueOf(dMap.get("data")));
                for(HashMap<String,Object> ma:li){
                    nrjj.setText(String.valueOf(ma.get("nrjj")));
                }
            }else{
                Toast.makeText(getContext(),String.valueOf(dMap.get("message")),Toast.LENGTH_SHORT).show();
             }
               if(swipeRefreshLayout.isRefreshing()){
                   swipeRefreshLayout.setRefreshing(false);
               }
           }
       });
    }


}
