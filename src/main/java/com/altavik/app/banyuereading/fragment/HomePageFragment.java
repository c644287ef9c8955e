/*
 * Builds the home screen: a three-icon top panel (scan, site navigation, loan records), an
 * eight-item function grid, and two server-fed lists of latest news and editor picks, with
 * pull-to-refresh. init wires views, layout managers and click handlers once for the inflated
 * root, then calls InitData, which posts the user id to the index endpoint and replaces both news
 * adapters from the reply's data. The swipe layout's refreshing state is shared: InitData turns it
 * on and both request callbacks turn it off. A popup opened from the more icon is dismissed in
 * onPause.
 */
package com.altavik.app.banyuereading.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.activity.BookClassifyActivity;
import com.altavik.app.banyuereading.activity.BookSuggestionGridActivity;
import com.altavik.app.banyuereading.activity.LoaningRecordActivity;
import com.altavik.app.banyuereading.activity.MoreInfoActivity;
import com.altavik.app.banyuereading.activity.NewBooksActivity;
import com.altavik.app.banyuereading.activity.ScanActivity;
import com.altavik.app.banyuereading.activity.SearchActivity;
import com.altavik.app.banyuereading.activity.SiteNavigationActivity;
import com.altavik.app.banyuereading.activity.WalletActivity;
import com.altavik.app.banyuereading.activity.WebViewActivity;
import com.altavik.app.banyuereading.adapter.FunctionPanelAdapter;
import com.altavik.app.banyuereading.adapter.SuggestMessageAdapter;
import com.altavik.app.banyuereading.adapter.TheNewMessageAdapter;
import com.altavik.app.banyuereading.adapter.TopSearchPanelSubAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.MoreCustomerPopup;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class HomePageFragment extends Fragment {

    ImageView more,contact;
    TextView searchBox;
    MoreCustomerPopup popup;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The capitalised SuggestMessage and TheNewMessage fields are the RecyclerViews;
     * suggestMessageAdapter and theNewMessageAdapter are the adapters set on them.
     */
    private RecyclerView topSearchPanelSub,SuggestMessage,TheNewMessage,functionPanel;
    FunctionPanelAdapter functionPanelAdapter;
    TopSearchPanelSubAdapter topSearchPanelSubAdapter;
    TheNewMessageAdapter theNewMessageAdapter;
    SuggestMessageAdapter suggestMessageAdapter;

    private RecyclerView.LayoutManager layoutManager,functionPanelLayoutManager,TheNewMessageLayoutManager,SuggestMessageLayoutManager;


    /**
     * Cached root view: onCreateView inflates and runs init only while this is null, so a later
     * call returns the same views with their listeners already attached.
     */
    private View convertView = null;
    /**
     * Found in init; nothing in this class writes its text.
     */
    public  TextView location = null;


    /**
     * Creates the fragment with an empty argument bundle, so getArguments() is non-null in
     * onCreate.
     */
    public static HomePageFragment newInstance() {
        HomePageFragment fragment = new HomePageFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (convertView == null) {
            // Inflated without attaching to the container, because the fragment manager adds the
            // returned view itself.
            convertView = inflater.inflate(R.layout.fragment_home_page, container, false);
            init(convertView);
        }
        return convertView;
    }

    /**
     * Runs once per inflated root. Views are looked up and layout managers set before adapters,
     * and InitData runs last because it needs swipeRefreshLayout and both news RecyclerViews to be
     * found already.
     */
    private void init(final View convertView) {

        // 更多新消息
        convertView.findViewById(R.id.moreNewMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "more" buttons open MoreInfoActivity, and only the title extra differs:
                // 最新消息 here, 小编力荐 for the editor-pick button.
                Intent intent = new Intent(HomePageFragment.this.getActivity(),MoreInfoActivity.class);
                intent.putExtra("title","最新消息");
                startActivity(intent);
            }
        });
        // 更多推荐信息
        convertView.findViewById(R.id.moreSuggestMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageFragment.this.getActivity(),MoreInfoActivity.class);
                intent.putExtra("title","小编力荐");
                startActivity(intent);
            }
        });


        searchBox = convertView.findViewById(R.id.searchBox);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageFragment.this.getActivity(),SearchActivity.class);
                startActivity(intent);
            }
        });
        swipeRefreshLayout = convertView.findViewById(R.id.swipeRefreshLayout);

        contact = convertView.findViewById(R.id.contact);


        more = convertView.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, and only the most recent one is kept in popup
                // for onPause to dismiss.
                popup = new MoreCustomerPopup(getActivity());
                // showAsDropDown places the popup at the icon's bottom-left corner, shifted 230
                // pixels left and 5 pixels down.
                popup.showAsDropDown(more,-230,5);
            }
        });

        topSearchPanelSub = convertView.findViewById(R.id.topPanelSub);
        // Three columns, so the three top icons sit in one row.
        layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);



        functionPanel = convertView.findViewById(R.id.functionPanel);
        // Four columns, so the eight function items form two rows.
        functionPanelLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);

        TheNewMessage = convertView.findViewById(R.id.theNewMessage);
        TheNewMessageLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);

        SuggestMessage = convertView.findViewById(R.id.theSuggestMessage);
        SuggestMessageLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);

        location = convertView.findViewById(R.id.location);


        topSearchPanelSub.setLayoutManager(layoutManager);

        functionPanel.setLayoutManager(functionPanelLayoutManager);


        TheNewMessage.setLayoutManager(TheNewMessageLayoutManager);
        SuggestMessage.setLayoutManager(SuggestMessageLayoutManager);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture reloads both news lists from the server.
                InitData();
            }
        });

        List<HashMap<String, Object>> topSearchPanelSubList = new ArrayList<>();
        int[] topSearchPanelSubImage = {R.drawable.saoma,R.drawable.daohang,R.drawable.jilu};
        int topSearchPanelSubIndex = 0;
        // Builds one map per icon under the "image" key that TopSearchPanelSubAdapter reads; the
        // array order fixes the positions used by the click switch below.
        for (int img:topSearchPanelSubImage) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("image",topSearchPanelSubImage[topSearchPanelSubIndex]);
            topSearchPanelSubList.add(item);
            topSearchPanelSubIndex++;
        }
        topSearchPanelSubAdapter = new TopSearchPanelSubAdapter(topSearchPanelSubList);
        topSearchPanelSubAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                // Positions follow the icon array: 0 scan, 1 site navigation, 2 loan records.
                switch (position){
                    case 0:
                        // Scanning checks, in this order, real-name verification, a paid deposit
                        // and a non-negative balance; the first failing check shows its toast and
                        // stops. Example: a verified user with a deposit and a balance of -1 sees
                        // the top-up toast, while a balance of 0 opens ScanActivity.
                        if(!Utils.getUserRealName(getContext())){
                            Toast.makeText(getContext(),"请先完成实名认证！",Toast.LENGTH_SHORT).show();
                        }else if(!Utils.getUserDesipote(getContext())){
                            Toast.makeText(getContext(),"请先交纳押金！",Toast.LENGTH_SHORT).show();
                        }else if(Utils.getUserAcount(getContext()) < 0){
                            Toast.makeText(getContext(),"余额已欠费，请先充值！",Toast.LENGTH_SHORT).show();
                        }else {
                            intent = new Intent(getActivity(), ScanActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        intent = new Intent(getActivity(), SiteNavigationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), LoaningRecordActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        topSearchPanelSub.setAdapter(topSearchPanelSubAdapter);


        List<HashMap<String, Object>> functionPanelList = new ArrayList<>();
        String[] functionPanelTitle = {"新书上架","好书推荐","图书分类","钱包","半月商城","积分","预约","更多"};
        int[] functionPanelImage = {R.drawable.shujia,R.drawable.tuijian,R.drawable.fenlei,R.drawable.qianbao,R.drawable.shangcheng,
                R.drawable.jifen,R.drawable.yuyue2,R.drawable.gengduo};

        int functionPanelIndex = 0;
        // Titles and images are paired by index, and the loop walks the titles, so an image array
        // shorter than the eight titles would throw ArrayIndexOutOfBoundsException; each pair is
        // stored under "image" and "text".
        for (String str : functionPanelTitle){
            HashMap<String, Object> item = new HashMap<>();
            item.put("image",functionPanelImage[functionPanelIndex]);
            item.put("text",functionPanelTitle[functionPanelIndex]);
            functionPanelList.add(item);
            functionPanelIndex++;
        }
        functionPanelAdapter = new FunctionPanelAdapter(functionPanelList);
        functionPanelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                // Positions match functionPanelTitle: 4 (mall) and 5 (points) do nothing, 6
                // (appointment) opens BookClassifyActivity with inType IN_TYPE_APPOINTMENT, and 7
                // (more) falls to the default branch and its coming-soon toast.
                switch (position){
                    case 0:
                        intent = new Intent(HomePageFragment.this.getActivity(),NewBooksActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(HomePageFragment.this.getActivity(),BookSuggestionGridActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(HomePageFragment.this.getActivity(),BookClassifyActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(HomePageFragment.this.getActivity(),WalletActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    case 6:
                        intent = new Intent(HomePageFragment.this.getActivity(),BookClassifyActivity.class);
                        intent.putExtra("inType", BookClassifyActivity.IN_TYPE_APPOINTMENT);
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(getContext(), "敬请期待", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        functionPanel.setAdapter(functionPanelAdapter);


        // First load starts as soon as the views are wired, with the refresh spinner shown.
        InitData();
    }
    /**
     * Posts the user id and rebuilds both news adapters from the reply. The spinner is turned on
     * only if it is not already refreshing, because a pull gesture has already turned it on before
     * onRefresh runs.
     */
    public void InitData(){
        if(!swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(true);
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/index")
                .addParams("user_id", Utils.getUserID(getActivity()))
                .build()
                .execute(new StringCallback() {
                    @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request only stops the spinner; both lists keep their previous
                    // adapters.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    //各种初始化数据

                    List<HashMap<String, Object>> li = JSON.getResultList(String.valueOf(JSON.getResultMap(response).get("data")));
                    // The reply's data field is parsed as a list of maps; each entry's zxxx list
                    // feeds latest news and its xblj list feeds editor picks. Every entry replaces
                    // both adapters, so with several entries only the last stays on screen, and an
                    // empty data list leaves the old adapters in place.
                    for (HashMap<String, Object> ma : li) {
                        //最新消息
                        final List<HashMap<String, Object>> zxxxList = JSON.getResultList(String.valueOf(ma.get("zxxx")));
                        // A new adapter is set on every load rather than updating the old one's
                        // data.
                        theNewMessageAdapter = new TheNewMessageAdapter(zxxxList);
                        TheNewMessage.setAdapter(theNewMessageAdapter);


                        //小编力荐
                        final List<HashMap<String, Object>> xbljList = JSON.getResultList(String.valueOf(ma.get("xblj")));
                        suggestMessageAdapter = new SuggestMessageAdapter(getContext(), xbljList);
                        suggestMessageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                // xbljList is final and belongs to the adapter that received the
                                // click, so position indexes the same list that was shown; that
                                // row's newsinfo_id is appended to the detail page address opened
                                // in WebViewActivity.
                                intent.putExtra("url", "http://203.0.113.10/app/show?newsinfo_id=" + xbljList.get(position).get("newsinfo_id"));
                                startActivity(intent);
                            }
                        });
                        SuggestMessage.setAdapter(suggestMessageAdapter);


                    }
                    // Stops the spinner only after both lists have been set.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
    });
    }
    @Override
    public void onPause() {
        super.onPause();
        // Closes the last opened popup so it is not left showing over a paused fragment.
        if(popup != null && popup.isShowing()) popup.dismiss();
    }
}
