/*
 * Builds the shop home page inside a fragment: the root view is inflated once, cached in
 * convertView, and wired up by init on that first inflation. init finds the page's views, gives
 * four RecyclerViews their grid or linear layout managers, and fills the two icon grids with lists
 * of HashMaps built from parallel resource and title arrays. Taps on the icons, the search box and
 * the two "more" links start other activities, with list position choosing the target.
 * Pull-to-refresh and the end of init both call InitData, and onPause closes the dropdown popup
 * opened from the more icon.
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
import com.altavik.app.banyuereading.adapter.FunctionPanelAdapter;
import com.altavik.app.banyuereading.adapter.SuggestMessageAdapter;
import com.altavik.app.banyuereading.adapter.TheNewMessageAdapter;
import com.altavik.app.banyuereading.adapter.TopSearchPanelSubAdapter;
import com.altavik.app.banyuereading.tools.MoreCustomerPopup;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * View fields are assigned by init, so they stay null until onCreateView has run for the first
 * time.
 */
public class ShopFragment extends Fragment {
    ImageView contact,more;
    TextView searchBox;
    //搜索栏以下部分
    private RecyclerView topSearchPanelSub,functionPanel;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.LayoutManager functionPanelLayoutManager;
    TopSearchPanelSubAdapter topSearchPanelSubAdapter;
    FunctionPanelAdapter functionPanelAdapter;

    //最新消息
    private RecyclerView.LayoutManager TheNewMessageLayoutManager;
    TheNewMessageAdapter theNewMessageAdapter;
    private RecyclerView TheNewMessage;

    //小编力荐
    private RecyclerView.LayoutManager SuggestMessageLayoutManager;
    SuggestMessageAdapter suggestMessageAdapter;
    private RecyclerView SuggestMessage;

    /**
     * Root view cached across onCreateView calls, so the layout is inflated and init runs once per
     * fragment instance, and listeners and adapters survive later view requests.
     */
    private View convertView=null;
    /**
     * Replaced by a new popup on every tap of the more icon; only the most recent one is kept,
     * which is the one onPause can dismiss.
     */
    MoreCustomerPopup popup;

    /**
     * Public so code outside the fragment can set the text; it is null until init has found it.
     */
    public TextView location=null;

    /**
     * Public and null until init runs; its refresh listener calls InitData.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    public ShopFragment() {
    }

    /**
     * Attaches an empty Bundle, so getArguments returns non-null for fragments made here.
     */
    public static ShopFragment newInstance() {
        ShopFragment fragment = new ShopFragment();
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
        // Only the first call inflates and initialises; every later call returns the same cached
        // view.
        if(convertView==null){
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            convertView = inflater.inflate(R.layout.fragment_shop_page, container, false);
            init(convertView);
        }
        return convertView;
    }
    private void init(View convertView) {
        convertView.findViewById(R.id.moreNewMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),MoreInfoActivity.class);
                // MoreInfoActivity is opened for both "more" links; only this title extra tells
                // the two apart.
                intent.putExtra("title","最新消息");
                startActivity(intent);
            }
        });
        convertView.findViewById(R.id.moreSuggestMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),MoreInfoActivity.class);
                intent.putExtra("title","小编力荐");
                startActivity(intent);
            }
        });
        //搜索框事件监听
        searchBox = convertView.findViewById(R.id.searchBox);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),SearchActivity.class);
                startActivity(intent);
            }
        });

        //下拉刷新控件
        swipeRefreshLayout = convertView.findViewById(R.id.swipeRefreshLayout);

        //联系我们 更多
        contact = convertView.findViewById(R.id.contact);
        more = convertView.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup=new MoreCustomerPopup(getActivity());
                // Offsets are in pixels relative to the more icon's bottom-left corner: 230 to the
                // left and 5 down.
                popup.showAsDropDown(more,-230,5);
            }
        });
        //header的代码
        //搜索栏子速捷方式
        topSearchPanelSub = convertView.findViewById(R.id.topPanelSub);
        // Three columns, so the three shortcut icons built below sit on one row.
        layoutManager = new GridLayoutManager(getActivity(),3,RecyclerView.VERTICAL,false);
        //功能面板
        functionPanel = convertView.findViewById(R.id.functionPanel);
        // Four columns, so the eight function entries fill two rows of four.
        functionPanelLayoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);
        //最新消息
        TheNewMessage = convertView.findViewById(R.id.theNewMessage);
        TheNewMessageLayoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
        //小编力荐
        SuggestMessage = convertView.findViewById(R.id.theSuggestMessage);
        SuggestMessageLayoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);



        //当前登录帐号开馆位置
        location = convertView.findViewById(R.id.location);

        //设置布局管理器
        topSearchPanelSub.setLayoutManager(layoutManager);
        functionPanel.setLayoutManager(functionPanelLayoutManager);
        TheNewMessage.setLayoutManager(TheNewMessageLayoutManager);
        SuggestMessage.setLayoutManager(SuggestMessageLayoutManager);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InitData();
            }
        });
        //搜索面板子图标
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Array order fixes click positions: index 0 is scan, 1 is navigation and 2 is the record
        // list, matching the switch below.
        int res[]={R.drawable.saoma,R.drawable.daohang,R.drawable.jilu};
        int i=0;
        // The counter i walks the same indexes as inRes; each map holds only an "image" key.
        for (int inRes:res) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", res[i]);
            list.add(map);
            i++;
        }
        topSearchPanelSubAdapter=new TopSearchPanelSubAdapter(list);
        topSearchPanelSubAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is the item's index in list, so reordering res also changes which
                // activity each icon opens.
                switch (position){
                    case 0:
                        // Checks run in order (real-name verification, deposit, balance) and the
                        // first that fails shows its toast and stops. A balance of exactly 0
                        // passes the balance check and opens the scanner; -1 shows the arrears
                        // toast.
                        if(!Utils.getUserRealName(getContext())){
                            Toast.makeText(getContext(),"请先完成实名认证！",Toast.LENGTH_SHORT).show();
                        }else if(!Utils.getUserDesipote(getContext())){
                            Toast.makeText(getContext(),"请先交纳押金！",Toast.LENGTH_SHORT).show();
                        }else if(Utils.getUserAcount(getContext())<0){
                            Toast.makeText(getContext(),"余额已欠费，请先充值！",Toast.LENGTH_SHORT).show();
                        }else{
                            Intent intent=new Intent(getActivity(),ScanActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        Intent intent1=new Intent(getActivity(), SiteNavigationActivity.class);
                        // Only the navigation shortcut adds FLAG_ACTIVITY_NEW_TASK; the other
                        // shortcuts start their activities with no flags.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2=new Intent(getActivity(), LoaningRecordActivity.class);
                        startActivity(intent2);
                        break;
                }
            }
        });
        topSearchPanelSub.setAdapter(topSearchPanelSubAdapter);


        //功能面板子选项
        List<HashMap<String, Object>> list1 = new ArrayList<HashMap<String, Object>>();
        // title and res1 are parallel arrays read with the same index j, so both must stay at
        // eight entries in matching order; a shorter res1 would throw
        // ArrayIndexOutOfBoundsException inside the loop.
        String title[]={"新书上架","好书推荐","图书分类","钱包","半月商城","积分","预约","更多"};
        int res1[]={R.drawable.shujia,R.drawable.tuijian,R.drawable.fenlei,R.drawable.qianbao,R.drawable.shangcheng,R.drawable.jifen,R.drawable.yuyue2,R.drawable.gengduo};
        int j=0;
        for (String title_i:title) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Each map carries an "image" and a "text" key for FunctionPanelAdapter.
            map.put("image", res1[j]);
            map.put("text",title[j]);
            list1.add(map);
            j++;
        }
        functionPanelAdapter=new FunctionPanelAdapter(list1);
        functionPanelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions follow the title array: 0 new books, 1 recommendations, 2
                // classification, 3 wallet, 6 booking; 4, 5 and 7 fall through to the default
                // "敬请期待" toast.
                switch (position){
                    case 0:
                        Intent intent=new Intent(getActivity(),NewBooksActivity.class);
                        startActivity(intent);
                        break;
                    case 1://图书推荐
                        Intent intent3=new Intent(getActivity(),BookSuggestionGridActivity.class);
                        startActivity(intent3);
                        break;
                    case 2://图书分类
                        Intent intent1=new Intent(getActivity(),BookClassifyActivity.class);
                        startActivity(intent1);
                        break;
                    case 3:
                        Intent intent2=new Intent(getActivity(),WalletActivity.class);
                        startActivity(intent2);
                        break;
                    case 6:
                        Intent intent4=new Intent(getActivity(),BookClassifyActivity.class);
                        // Same activity as position 2, but the inType extra set to
                        // IN_TYPE_APPOINTMENT opens it for booking.
                        intent4.putExtra("inType",BookClassifyActivity.IN_TYPE_APPOINTMENT);
                        startActivity(intent4);
                        break;
                    default:
                        Toast.makeText(getContext(),"敬请期待",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        functionPanel.setAdapter(functionPanelAdapter);

    // Runs after both grids have their adapters and layout managers, on the first inflation only;
    // later runs come from pull-to-refresh.
    InitData();
    }

    /**
     * Public entry point, called at the end of init and from the swipe-refresh listener.
     */
    public void InitData() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dropdown when the fragment pauses, so it is not left showing above the next
        // screen; the null check covers a more icon that was never tapped.
        if(popup!=null&&popup.isShowing()){
            popup.dismiss();
        }
    }
}
