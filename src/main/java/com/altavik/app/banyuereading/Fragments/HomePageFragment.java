/*
 * Builds the home tab: a search box, a three-icon quick-action grid, a five-entry function grid
 * and two message lists, with click handlers that open the matching activities. onCreateView
 * inflates the layout only once and caches it in convertView, so init wires views, adapters and
 * the first load a single time. The city listener and the city text are reapplied every time the
 * view is requested. InitData posts the user ID to the index endpoint and builds new adapters for
 * both message lists from the response. Pull-to-refresh calls InitData again, and the swipe
 * spinner is switched on before each request and off in onFinished.
 */
package com.altavik.app.banyuereading.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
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

import com.altavik.app.banyuereading.Application;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.FunctionPanelAdapter;
import com.altavik.app.banyuereading.RecyclerAdapter.SuggestMessageAdapter;
import com.altavik.app.banyuereading.RecyclerAdapter.TheNewMessageAdapter;
import com.altavik.app.banyuereading.RecyclerAdapter.TopSearchPanelSubAdapter;
import com.altavik.app.banyuereading.Views.BookClassifyActivity;
import com.altavik.app.banyuereading.Views.BookSuggestionGridActivity;
import com.altavik.app.banyuereading.Views.LoaningRecordActivity;
import com.altavik.app.banyuereading.Views.MoreInfoActivity;
import com.altavik.app.banyuereading.activity.NewBooksActivity;
import com.altavik.app.banyuereading.Views.ScanActivity;
import com.altavik.app.banyuereading.Views.SearchActivity;
import com.altavik.app.banyuereading.Views.SiteNavigationActivity;
import com.altavik.app.banyuereading.activity.WalletActivity;
import com.altavik.app.banyuereading.activity.WebViewActivity;
import com.altavik.app.banyuereading.tools.MoreCustomerPopup;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.LocationUtils;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomePageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomePageFragment extends Fragment {

    /**
     * Three-column grid of icon-only quick actions; positions 0, 1 and 2 open scan, site
     * navigation and loaning record.
     */
    private RecyclerView topSearchPanelSub;
    private RecyclerView.LayoutManager layoutManager;


    /**
     * Four-column grid holding five function entries, so the fifth entry wraps onto a second row.
     */
    private RecyclerView functionPanel;
    private RecyclerView.LayoutManager functionPanelLayoutManager;

    /**
     * Vertical list whose adapter InitData replaces on each load, using the "zxxx" array of the
     * response.
     */
    private RecyclerView TheNewMessage;
    private RecyclerView.LayoutManager TheNewMessageLayoutManager;

    /**
     * Vertical list filled from the "xblj" array; tapping an item opens a web page for its
     * newsinfo_id.
     */
    private RecyclerView SuggestMessage;
    private RecyclerView.LayoutManager SuggestMessageLayoutManager;

    /**
     * Shared by init, which installs the refresh listener, and InitData, which shows and hides the
     * spinner, so InitData must not run before init has assigned it.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    public HomePageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HomePageFragment.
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

    FunctionPanelAdapter functionPanelAdapter;
    TextView searchBox;
    ImageView more;
    ImageView contact;
    MoreCustomerPopup popup;
    TheNewMessageAdapter theNewMessageAdapter;
    SuggestMessageAdapter suggestMessageAdapter;
    TopSearchPanelSubAdapter topSearchPanelSubAdapter;

    /**
     * Cached root view; while it is non-null, later onCreateView calls return it without inflating
     * the layout again or rerunning init.
     */
    private View convertView = null;
    /**
     * City label, null until init assigns it; the city-change callback checks for that.
     */
    public TextView location = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (convertView == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            convertView = inflater.inflate(R.layout.fragment_home_page, container, false);
            init(convertView);
        }
        // Registered on every onCreateView call; the callback writes the new city into this
        // fragment's label.
        Application.setOnLocationCityChangeListener(new LocationUtils.OnLocationCityChangeListener() {
            @Override
            public void onCityChanged(String newCity) {
                if (location != null)
                    location.setText(newCity);
            }
        });
        // Safe to dereference here: convertView being non-null means init has already run and
        // assigned location.
        location.setText(Application.CURRENT_CITY);
        return convertView;
    }

    private void init(final View convertView) {


        // Both "more" links open MoreInfoActivity and differ only in the "title" extra passed
        // along.
        convertView.findViewById(R.id.moreNewMessage).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MoreInfoActivity.class);
            intent.putExtra("title", "最新消息");
            startActivity(intent);
        });
        convertView.findViewById(R.id.moreSuggestMessage).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MoreInfoActivity.class);
            intent.putExtra("title", "小编力荐");
            startActivity(intent);
        });
        searchBox = convertView.findViewById(R.id.searchBox);
        searchBox.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        });
        swipeRefreshLayout = convertView.findViewById(R.id.swipeRefreshLayout);
        contact = convertView.findViewById(R.id.contact);
        more = convertView.findViewById(R.id.more);
        more.setOnClickListener(v -> {
            popup = new MoreCustomerPopup(getActivity());
            // A new popup is created on each tap and anchored below the icon, shifted 230 px left
            // and 5 px down; onPause dismisses only the most recent one.
            popup.showAsDropDown(more, -230, 5);
        });
        contact.setOnClickListener(v -> {
            Snackbar.make(contact, "暂未开放", Snackbar.LENGTH_SHORT).show();
        });

        topSearchPanelSub = convertView.findViewById(R.id.topPanelSub);
        // Quick-action grid with three columns per row, scrolling vertically.
        layoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);

        functionPanel = convertView.findViewById(R.id.functionPanel);
        functionPanelLayoutManager = new GridLayoutManager(getActivity(), 4, LinearLayoutManager.VERTICAL, false);

        TheNewMessage = convertView.findViewById(R.id.theNewMessage);
        TheNewMessageLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);


        SuggestMessage = convertView.findViewById(R.id.theSuggestMessage);
        SuggestMessageLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        location = convertView.findViewById(R.id.location);
        topSearchPanelSub.setLayoutManager(layoutManager);
        functionPanel.setLayoutManager(functionPanelLayoutManager);
        TheNewMessage.setLayoutManager(TheNewMessageLayoutManager);
        SuggestMessage.setLayoutManager(SuggestMessageLayoutManager);
        // A pull gesture has already turned the spinner on, so InitData's isRefreshing check skips
        // setting it again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InitData();
            }
        });

        List<HashMap<String, Object>> list = new ArrayList<>();
        // Empty titles make the quick actions icon-only; title and res are read at the same index,
        // so both arrays must stay three long and in click-position order.
        String[] title = {"", "", ""};
        int[] res = {R.drawable.saoma, R.drawable.daohang, R.drawable.jilu};
        int i = 0;
        for (String s : title) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("image", res[i]);
            data.put("text", title[i]);
            list.add(data);
            i++;
        }
        topSearchPanelSubAdapter = new TopSearchPanelSubAdapter(getActivity(), list);
        // Positions follow the res array order: 0 scan, 1 site navigation, 2 loaning record.
        topSearchPanelSubAdapter.setOnOperationClickListener(position -> {
            switch (position) {
                case 0:
                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    Intent intent1 = new Intent(getActivity(), SiteNavigationActivity.class);
                    // Only the site-navigation launch adds FLAG_ACTIVITY_NEW_TASK.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    break;
                case 2:
                    Intent intent2 = new Intent(getActivity(), LoaningRecordActivity.class);
                    startActivity(intent2);
                    break;
            }
        });
        topSearchPanelSub.setAdapter(topSearchPanelSubAdapter);

        List<HashMap<String, Object>> list1 = new ArrayList<>();
        // Titles and icons are paired by index, and that index is the position the click switch
        // below receives.
        String[] title1 = {"新书上架", "好书推荐", "图书分类", "钱包", "预约"};
        int[] res1 = {R.drawable.shujia, R.drawable.tuijian, R.drawable.fenlei, R.drawable.qianbao, R.drawable.yuyue2};
        i = 0;
        for (String s : title1) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("image", res1[i]);
            data.put("text", title1[i]);
            list1.add(data);
            i++;
        }
        functionPanelAdapter = new FunctionPanelAdapter(getActivity(), list1);
        functionPanelAdapter.setOnItemClickListener(new FunctionPanelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getActivity(), NewBooksActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent(getActivity(), BookSuggestionGridActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getActivity(), BookClassifyActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(getActivity(), WalletActivity.class);
                        startActivity(intent3);
                        break;
                    case 4:
                        // Position 4 reuses BookClassifyActivity but passes IN_TYPE_APPOINTMENT as
                        // the "inType" extra, so that screen opens in its appointment mode.
                        Intent intent4 = new Intent(getActivity(), BookClassifyActivity.class);
                        intent4.putExtra("inType",BookClassifyActivity.IN_TYPE_APPOINTMENT);
                        startActivity(intent4);
                        break;
                    default:
                        // Any position without a case falls through to a short Snackbar instead of
                        // opening a screen.
                        Snackbar.make(convertView, "敬请期待", Snackbar.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        functionPanel.setAdapter(functionPanelAdapter);
        // The first load runs last, after every list has its layout manager and the swipe layout
        // is assigned.
        InitData();
    }

    public void InitData() {
        // When InitData is called from init no gesture is active, so the spinner is switched on
        // here.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        // The user ID is sent as a form body parameter to the index endpoint.
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/index");
        requestParams.addBodyParameter("user_id", Utils.getUserID(getActivity()));
        // The Handler is created on the thread that calls InitData, which is the main thread for
        // both init and the refresh listener.
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                // The response's "data" value is turned back into a string with String.valueOf and
                // parsed as a list; each entry is read for "zxxx" and "xblj" arrays.
                HashMap<String, Object> map = JSON.getResultMap(result);
                List<HashMap<String,Object >> li = JSON.getResultList(String.valueOf(map.get("data")));
                for (HashMap<String,Object >ma :li){
                    List<HashMap<String ,Object>> zxxxList = JSON.getResultList(String.valueOf(ma .get("zxxx")));

                    // Each data entry builds and sets new adapters for both lists, so after the
                    // loop the lists show the arrays of the last entry.
                    theNewMessageAdapter = new TheNewMessageAdapter(getActivity(), zxxxList);
                    TheNewMessage.setAdapter(theNewMessageAdapter);
                    List<HashMap<String ,Object>> xbljList = JSON.getResultList(String.valueOf(ma .get("xblj")));
                    suggestMessageAdapter = new SuggestMessageAdapter(getActivity(),xbljList);
                    suggestMessageAdapter.setOnSuggestionItemClickListener((position, newsinfo_id) -> {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // newsinfo_id is appended as a query parameter and passed to
                        // WebViewActivity in the "url" extra.
                        intent.putExtra("url", "http://203.0.113.10/app/show?newsinfo_id=" + newsinfo_id);
                        startActivity(intent);
                    });
                    SuggestMessage.setAdapter(suggestMessageAdapter);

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
                // This is the only place the request path clears the spinner started at the top of
                // InitData.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the drop-down from staying on screen after the fragment stops
        // being active.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
