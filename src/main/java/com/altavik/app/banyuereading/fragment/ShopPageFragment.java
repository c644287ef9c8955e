/*
 * Builds the shop home screen: a search box, an eight-tile function grid, a banner and a list of
 * book classes. The root view is inflated once and init wires the views, builds the tiles from two
 * parallel arrays, then calls InitData and getBannerData. InitData fetches the home payload,
 * installs a fresh class adapter and feeds that payload's banner list into the Banner through
 * GlideImageLoader; pull-to-refresh repeats only InitData. Tiles and class items open other
 * activities, and a banner image opens WebViewActivity when its entry carries a newsinfo_id.
 */
package com.altavik.app.banyuereading.fragment;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.activity.ShopAddressListActivity;
import com.altavik.app.banyuereading.activity.ShopCarActivity;
import com.altavik.app.banyuereading.activity.ShopClassifyActivity;
import com.altavik.app.banyuereading.activity.ShopCommentListActivity;
import com.altavik.app.banyuereading.activity.ShopGoodsClassifyActivity;
import com.altavik.app.banyuereading.activity.ShopLeveaMessageActivity;
import com.altavik.app.banyuereading.activity.ShopOrderListActivity;
import com.altavik.app.banyuereading.activity.ShopSearchActivity;
import com.altavik.app.banyuereading.activity.WebViewActivity;
import com.altavik.app.banyuereading.adapter.FunctionPanelAdapter;
import com.altavik.app.banyuereading.adapter.ShopSuggestionGridAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShopPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopPageFragment extends Fragment{
    private Banner banner;
    /**
     * Cached root view, so the layout is inflated and init runs only once per fragment instance;
     * later onCreateView calls return the already filled view.
     */
    private View convertView=null;
    /**
     * Its refreshing state tracks only InitData; getBannerData runs without touching it.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView functionPanel;
    private RecyclerView SuggestMessage;
    private TextView searchBox;
    private RecyclerView.LayoutManager functionPanelLayoutManager;
    private RecyclerView.LayoutManager SuggestMessageLayoutManager;
    /**
     * Replaced on each successful InitData, so item positions always match the latest class list.
     */
    private ShopSuggestionGridAdapter shopSuggestionGridAdapter;
    private FunctionPanelAdapter functionPanelAdapter;

    public ShopPageFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty and onCreate reads nothing from it.
     */
    public static ShopPageFragment newInstance() {
        ShopPageFragment fragment = new ShopPageFragment();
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
            convertView = inflater.inflate(R.layout.fragment_shop_page, container, false);
            init(convertView);
        }
        return convertView;
    }

    private void init(View convertView){
        banner = convertView.findViewById(R.id.shop_home_banner);
        //初始化控件
        searchBox=convertView.findViewById(R.id.shop_home_search);
        // The search box is a TextView used as a button; it opens ShopSearchActivity with type
        // home, while the goods detail screen opens the same activity with type detail.
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ShopSearchActivity.class);
                intent.putExtra("type","home");
                startActivity(intent);
            }
        });
        swipeRefreshLayout = convertView.findViewById(R.id.swipeRefreshLayout);
        // The function panel gets a four-column grid, so the eight tiles form two rows; the class
        // list below scrolls vertically.
        functionPanel =convertView.findViewById(R.id.shop_home_list1);
        //创建并设置Layout
        functionPanelLayoutManager =new GridLayoutManager(getActivity(),4,LinearLayoutManager.VERTICAL, false);
        SuggestMessage=convertView.findViewById(R.id.shop_home_list2);
        SuggestMessageLayoutManager =new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        //配置RecyclerView
        functionPanel.setLayoutManager(functionPanelLayoutManager);
        SuggestMessage.setLayoutManager(SuggestMessageLayoutManager);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InitData();
            }
        });
      //上方功能面板
        final List<HashMap<String,Object>> list=new ArrayList<>();
        // title and res are parallel arrays: index i pairs a label with its icon, and that same
        // index is the position onItemClick switches on, so both arrays must keep the same length
        // and order.
        String[] title={"分类","购物车","订单","地址","卡券","评价","会员","留言"};
        int[] res={R.drawable.fl,R.drawable.gwc,R.drawable.dd,R.drawable.dd2,R.drawable.kq,R.drawable.pj,R.drawable.vip,R.drawable.ly};
        // i advances in step with the loop, walking both arrays together; each map holds image (a
        // drawable id) and text, the two keys FunctionPanelAdapter is given.
        int i = 0;
        for(String s : title){
            HashMap<String,Object> data=new HashMap<>();
            data.put("image",res[i]);
            data.put("text",title[i]);
            list.add(data);
            i++;
        }
        functionPanelAdapter =new FunctionPanelAdapter(list);
        functionPanelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions follow the order of the title array: 0 classify, 1 cart, 2 orders, 3
                // addresses, 5 comments, 7 messages.
                switch (position){
                    case 0:
                        Intent intent=new Intent(getActivity(),ShopGoodsClassifyActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent2=new Intent(getActivity(),ShopCarActivity.class);
                        // The cart screen gets type home and the address list type no; the other
                        // opened screens receive no extras.
                        intent2.putExtra("type","home");
                        startActivity(intent2);
                        break;
                    case 2:
                        Intent intent3=new Intent(getActivity(),ShopOrderListActivity.class);
                        startActivity(intent3);
                        break;
                    case 3:
                        Intent intent4=new Intent(getActivity(),ShopAddressListActivity.class);
                        intent4.putExtra("type","no");
                        startActivity(intent4);
                        break;
                    case 4:
                        break;
                    case 5:
                        Intent intent5=new Intent(getActivity(), ShopCommentListActivity.class);
                        startActivity(intent5);
                        break;
                    case 6:
                        break;
                    case 7:
                        Intent intent6=new Intent(getActivity(), ShopLeveaMessageActivity.class);
                        startActivity(intent6);
                        break;
                    default:
                        Toast.makeText(getContext(),"敬请期待",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        functionPanel.setAdapter(functionPanelAdapter);
        // Both requests start together; only InitData drives the spinner, and only it is repeated
        // on pull-to-refresh.
        InitData();
        getBannerData();
    }

    /**
     * Posts no parameters. On success each data entry replaces the class list adapter and restarts
     * the banner with that entry's bannerList, so with several entries the last one wins; a
     * network error only clears the spinner.
     */
    public void InitData(){
      if(!swipeRefreshLayout.isRefreshing()){
          swipeRefreshLayout.setRefreshing(true);
      }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/shopHome")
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
                        // Success means the code, as text, contains 200; otherwise the server
                        // message is shown and the old content stays.
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            List<HashMap<String, Object>> li = JSON.getResultList(String.valueOf(dMap.get("data")));
                            for (HashMap<String, Object> ma : li){
                                // dList is final so the click listener can index it; adapter
                                // positions line up with dList because the adapter is built from
                                // that same list.
                                final  List<HashMap<String ,Object>> dList=JSON.getResultList(String.valueOf(ma.get("shopBookClassList")));
                                shopSuggestionGridAdapter=new ShopSuggestionGridAdapter(getActivity(),dList);
                                shopSuggestionGridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        Intent intent3=new Intent(getActivity(),ShopClassifyActivity.class);
                                        // Both values are passed as strings; a missing field
                                        // arrives as the text null.
                                        intent3.putExtra("bookclass_id",String.valueOf(dList.get(position).get("bookclass_id")));
                                        intent3.putExtra("class_name",String.valueOf(dList.get(position).get("class_name")));
                                        startActivity(intent3);
                                    }
                                });
                                SuggestMessage.setAdapter(shopSuggestionGridAdapter);
                              List<HashMap<String,Object>> bannerList=JSON.getResultList(String.valueOf(ma.get("bannerList")));
                                // The loader and images are set before start, so the restarted
                                // banner uses this response's list; each image entry stays a map
                                // that GlideImageLoader reads.
                                banner.setImageLoader(new GlideImageLoader());
                                banner.setImages(bannerList);
                                banner.start();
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

    //获取轮播图到广告
    public  void getBannerData(){
        // Posts type xssj without showing the spinner; a network error does nothing, and on
        // success the whole result map is passed to JSON.list.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/getBanner")
                .addParams("type","xssj")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) { // 页面已关闭（fragment 已分离）
                            return;
                        }
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            //请求成功
                            JSON.list(dMap);
                        }else{
                            // Failures are prefixed so this toast can be told apart from
                            // InitData's messages.
                            Toast.makeText(getContext(),"Banner数据异常："+dMap.get("message"),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
     //轮播图
    public class GlideImageLoader extends ImageLoader {
        /**
         * Called by the Banner for each entry; path is one map from bannerList, so each entry must
         * be a HashMap or the cast throws ClassCastException.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // FIT_XY stretches each image to fill the banner slot, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            final HashMap<String,Object> map=(HashMap<String, Object>) path;
            // piclink is loaded as given, unlike the goods image, which is prefixed with the host;
            // the moren2 drawable is shown if loading fails.
            Glide.with(context)
                    .load(String.valueOf(map.get("piclink")))
                    .error(R.drawable.moren2)
                    .into(imageView);
            // A new listener is set each time the view is bound, so it always points at the
            // current entry's map.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), WebViewActivity.class);
                    // Only entries with a newsinfo_id open a page; for others the intent is built
                    // but never started, so the tap has no effect.
                    if(map.get("newsinfo_id") != null){
                        // The id is appended as the newsinfo_id query parameter, e.g. an id of 7
                        // ends the address with newsinfo_id=7.
                        intent.putExtra("url", "http://203.0.113.10/app/show?newsinfo_id="+String.valueOf(map.get("newsinfo_id")));
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
