/*
 * Shows the signed-in user's profile header and a vertical menu of eight entries, and reloads that
 * profile from the server. onCreateView inflates the layout once and hands it to init. init wires
 * the header and settings clicks, builds the menu list, attaches pull-to-refresh and makes the
 * first InitData call. InitData posts the stored user id, fills in name, phone and avatar from the
 * reply, and stops the refresh spinner. Screens started for a result (user info and settings)
 * return through onActivityResult, which reloads the profile so edits made there appear here.
 */
package com.altavik.app.banyuereading.fragment;

import android.content.Intent;
import android.net.Uri;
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
import com.altavik.app.banyuereading.activity.AppointmentActivity;
import com.altavik.app.banyuereading.activity.LoaningRecordActivity;
import com.altavik.app.banyuereading.activity.MyCollectionActivity;
import com.altavik.app.banyuereading.activity.SettingActivity;
import com.altavik.app.banyuereading.activity.UserInfoActivity;
import com.altavik.app.banyuereading.activity.WalletActivity;
import com.altavik.app.banyuereading.adapter.MyPageFuncAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 我的页面
 */
public class MyPageFragment extends Fragment {
    /**
     * Inflated root kept for the fragment's lifetime. While it is non-null, onCreateView returns
     * it again, so init and its first request run only once per instance. The response callback
     * also finds its views through it.
     */
    private View convertView = null;
    private RecyclerView myPageFuncs;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.LayoutManager layoutManager;

    TextView settings;
    RelativeLayout myInfo;
    public MyPageFragment() {
    }

    /**
     * Attaches an empty Bundle, so getArguments is never null for instances made here; onCreate
     * reads nothing from it.
     */
    public static MyPageFragment newInstance() {
        MyPageFragment fragment = new MyPageFragment();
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
            convertView = inflater.inflate(R.layout.fragment_my_page, container, false);
            init(convertView);
        }
        return convertView;
    }



    /**
     * 初始化各种控件
     */
    private void init(final View convertView) {
        //个人信息的点击事件
        myInfo=convertView.findViewById(R.id.infoLine);
        // Opens the user info screen with request code 232; whatever that screen returns,
        // onActivityResult reloads the profile.
        myInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivityForResult(intent, 232);
            }
        });
        swipeRefreshLayout = convertView.findViewById(R.id.swipeRefreshLayout);
        settings=convertView.findViewById(R.id.settings);
        myPageFuncs = convertView.findViewById(R.id.my_page_func);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        myPageFuncs.setLayoutManager(layoutManager);
        // Each row map holds a drawable id under img and a title under ti. The two arrays must
        // stay the same length and order, because the row index is also the switch case in the
        // click listener below.
        List<HashMap<String, Object>> list = new ArrayList<>();
        int[] imgs = new int[]{R.drawable.yuyue5,R.drawable.dingdan2,R.drawable.jilu3,R.drawable.qianbao2, R.drawable.shoucang3, R.drawable.jifen2, R.drawable.chengjiu2,R.drawable.kongjian2};
        String[] tis = new String[]{"我的预约", "订单记录", "借阅记录","我的钱包", "我的收藏", "我的积分", "我的成就", "个人空间"};
        // i walks both arrays in step: the first pass stores imgs[0] and tis[0], then tis[i++]
        // moves i to 1 for the next row, giving eight rows for the eight titles.
        int i = 0;
        for (String ti : tis) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("img", imgs[i]);
            data.put("ti",tis[i++]);
            list.add(data);
        }
        MyPageFuncAdapter adapter = new MyPageFuncAdapter(list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions follow the tis order. Positions 0, 2, 3 and 4 open the appointment,
                // loaning record, wallet and collection screens; positions 1, 5, 6 and 7 only show
                // a short toast.
                switch (position) {
                    case 0: {
                        Intent intent = new Intent(getContext(), AppointmentActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        Toast.makeText(MyPageFragment.this.getContext(), "上线中......", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(getContext(),LoaningRecordActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 3: {
                     Intent intent=new Intent(getContext(),WalletActivity.class);
                     startActivity(intent);
                        break;
                    }
                    case 4: {
                        Intent intent = new Intent(getContext(), MyCollectionActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 5: {
                        Toast.makeText(MyPageFragment.this.getContext(), "上线中......", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 6: {
                        Toast.makeText(MyPageFragment.this.getContext(), "上线中......", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 7: {
                        Toast.makeText(MyPageFragment.this.getContext(), "上线中......", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        });
        myPageFuncs.setAdapter(adapter);

        //点击设置跳转
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SettingActivity.class);
                // Passes the phone number as currently shown in the tel view, which InitData
                // fills; before the first reply arrives it carries whatever text the layout holds.
                intent.putExtra("phonenumber", Utils.getText(convertView.findViewById(R.id.tel)));
                MyPageFragment.this.startActivityForResult(intent,102);
            }
        });
        // Pull-to-refresh and the initial load share InitData, which turns the spinner on itself
        // when it is off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InitData();
            }
        });
        InitData();
    }

    //查询个人信息
    public  void  InitData(){
        // Shows the spinner for loads not started by a pull (the first load and onActivityResult);
        // on a pull it is already on.
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils.post().url("http://203.0.113.10/app/getUserinfo").addParams("user_id",Utils.getUserID(getActivity())).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request only stops the spinner; the header keeps its previous values.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if(getContext() == null){
                    return;     // 页面已离开，回应来得太晚
                }
                // Success is judged by the code value containing 200 as text; any other code shows
                // the server message in a toast.
                HashMap<String,Object> map= JSON.getRestMapData(response);
                if(map.get("code").toString().contains("200")){
                    List<HashMap<String,Object>> list= JSON.getResultList(String.valueOf(map.get("data")));
                    // Every record in data overwrites the same three views, so with several
                    // records the last one is shown; an empty list leaves the header unchanged.
                    for(HashMap<String,Object> data:list){
                        Utils.SetText(convertView.findViewById(R.id.name),String.valueOf(data.get("user_name")));
                        Utils.SetText(convertView.findViewById(R.id.tel),String.valueOf(data.get("phonenum")));
                        // The head_img path is appended to the server base address; if loading
                        // fails, Glide shows the touxiang drawable instead.
                        Glide.with(MyPageFragment.this.getContext()).load(Uri.parse("http://203.0.113.10/"+data.get("head_img"))).error(R.drawable.touxiang).into((ImageView) convertView.findViewById(R.id.head));
                    }
                }else{
                    Toast.makeText(MyPageFragment.this.getContext(),"数据异常："+map.get("message"),Toast.LENGTH_SHORT).show();
                }
                // The spinner is stopped after both branches here, but not on the early return
                // above, where the fragment has no context.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 回调
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Reloads for every request code and result code, including a cancelled return, so both
        // the info screen (232) and settings (102) refresh the header.
        InitData();
    }
}
