/*
 * Builds the personal tab: a header with the user's name, phone number and avatar, a four-row
 * function list and a settings entry. onCreateView inflates and initialises once, caching the root
 * in convertView. init wires the clicks and triggers InitData, which posts the user ID to the
 * user-info endpoint and fills the header from the response. Pull-to-refresh and a return from the
 * user-info screen (request code 232) reload the header. Settings is launched with request code
 * 102 and given the phone number currently shown.
 */
package com.altavik.app.banyuereading.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.MyPageFuncAdapter;
import com.altavik.app.banyuereading.Views.AppointmentActivity;
import com.altavik.app.banyuereading.Views.LoaningRecordActivity;
import com.altavik.app.banyuereading.Views.MyCollectionActivity;
import com.altavik.app.banyuereading.Views.SettingActivity;
import com.altavik.app.banyuereading.activity.UserInfoActivity;
import com.altavik.app.banyuereading.activity.WalletActivity;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * {@link MyPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyPageFragment extends Fragment {
    /**
     * Vertical list of the four function rows, whose positions 0–3 follow the ti array order.
     */
    private RecyclerView myPageFuncs;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Used by init for pull-to-refresh and by InitData for showing and hiding the spinner;
     * InitData needs it assigned first.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cached root view; while it is set, onCreateView returns it without inflating again or
     * rerunning init.
     */
    private View convertView = null;

    public MyPageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MyPageFragment.
     */
    public static MyPageFragment newInstance() {
        MyPageFragment fragment = new MyPageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    RelativeLayout myInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    TextView settings;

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

    private void init(final View convertView) {
        myInfo = convertView.findViewById(R.id.infoLine);
        myInfo.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            // Request code 232 is the one onActivityResult matches to reload the header after the
            // user-info screen closes.
            startActivityForResult(intent, 232);
        });
        swipeRefreshLayout = convertView.findViewById(R.id.swipeRefreshLayout);
        settings = convertView.findViewById(R.id.settings);
        myPageFuncs = convertView.findViewById(R.id.my_page_func);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        myPageFuncs.setLayoutManager(layoutManager);
        List<HashMap<String, Object>> list = new ArrayList<>();
        // Icons and titles are paired by index and must stay the same length and order.
        int[] img = {R.drawable.yuyue5, R.drawable.jilu3, R.drawable.qianbao2, R.drawable.shoucang3};
        String[] ti = {"预约", "记录", "钱包", "收藏"};
        int i = 0;
        for (String s : ti) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("img", img[i]);
            // img[i] is read before ti[i++] increments the index, so on the first pass both use
            // index 0 and i becomes 1.
            data.put("ti", ti[i++]);
            list.add(data);
        }
        MyPageFuncAdapter adapter = new MyPageFuncAdapter(getActivity(), list);
        adapter.setOnItemClickListener(new MyPageFuncAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions follow ti: 0 appointment, 1 loaning record, 2 wallet, 3 collection.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getContext(), AppointmentActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent(getContext(), LoaningRecordActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getContext(), WalletActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(getContext(), MyCollectionActivity.class);
                        startActivity(intent3);
                        break;
                }
            }
        });
        myPageFuncs.setAdapter(adapter);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // The phone number is read from the tel label at click time, so it is whatever
                // InitData last wrote there, or the layout's initial text if no load has filled
                // it.
                intent.putExtra("phonenumber", Utils.getText((TextView) convertView.findViewById(R.id.tel)));
                // The switch in onActivityResult handles only 232, so returning from settings with
                // 102 does not trigger a reload.
                startActivityForResult(intent, 102);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InitData();
            }
        });
        InitData();
    }

    public void InitData() {
        // Only the initial call from init needs to switch the spinner on; a pull gesture has
        // already done so.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/getUserinfo");
        requestParams.addBodyParameter("user_id", Utils.getUserID(getActivity()));
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String, Object> map = JSON.getRestMapData(result);
                // The "code" value is compared on its string form with contains, so both a numeric
                // 200 and the string "200" pass.
                if(map.get("code").toString().contains("200")) {
                    List<HashMap<String, Object>> list = JSON.getResultList(String.valueOf(map.get("data")));
                    // Every entry writes to the same header views, so with several entries the
                    // last one is what stays shown.
                    for (HashMap<String, Object> data : list) {
                        Utils.SetText((TextView) convertView.findViewById(R.id.name), String.valueOf(data.get("user_name")));
                        Utils.SetText((TextView) convertView.findViewById(R.id.tel), String.valueOf(data.get("phonenum")));
                        try {
                            SimpleDraweeView simpleDraweeView = convertView.findViewById(R.id.head);
                            // head_img is appended to the server base address; the catch means a
                            // bad value only logs a stack trace and leaves the other header fields
                            // set.
                            simpleDraweeView.setImageURI(Uri.parse("http://203.0.113.10/" + data.get("head_img")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // On a non-200 code the server's "message" is shown in a Snackbar anchored to
                    // the settings view.
                    Snackbar.make(settings,"数据异常："+map.get("message"),Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Clearing the spinner here covers every outcome that reaches onFinished,
                // including the Snackbar branch above.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 232 causes a reload; any other request code returns without fetching
        // again.
        switch (requestCode) {
            case 232:
                if (resultCode == Activity.RESULT_OK) {
                    InitData();
                }
                InitData();
                break;
        }
    }
}
