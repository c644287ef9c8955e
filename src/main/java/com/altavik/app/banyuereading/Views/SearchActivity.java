/*
 * Runs a search screen. Every change to the search box text sends a keyword search, and the reply
 * fills two lists, matching books and matching sites, in a result panel that replaces the idle
 * panel while the box holds text. The idle panel shows hot keywords fetched from the server and up
 * to nine local history entries; tapping one puts the word in the box, which starts a search. The
 * searchSubmitted flag, shared by the listeners and toSearch, marks a search as submitted so that
 * only submitted searches with results are saved to history. Result items open book, location,
 * site-book or map screens.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.Base.SearchHistory;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.BookSuggestionAdapter;
import com.altavik.app.banyuereading.RecyclerAdapter.HotSearchAdapter;
import com.altavik.app.banyuereading.RecyclerAdapter.LocationDetailAdapter;
import com.altavik.app.banyuereading.tools.CustomerLayoutManager;
import com.altavik.app.banyuereading.utils.BasicHelper;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class SearchActivity extends BaseActivity {

    LinearLayout searchPanel;
    TextView cancel;
    EditText searchBox;
    RecyclerView.LayoutManager layoutManager;
    Context context;
    /**
     * Holds the hot-keyword adapter built by InitData; loadSearchHistory builds its own local
     * adapter instead.
     */
    HotSearchAdapter adapter;
    CustomerLayoutManager customerLayoutManager;
    TextView cleanSearchHistory;
    // 提交的搜索（搜索键、热词、历史）才记入搜索历史，输入中的搜索不记
    boolean searchSubmitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context=this;
        init();

    }

    RecyclerView searchResultSitesView;
    RecyclerView searchResultBooksView;
    LinearLayout searchResultPanel;

    private void init() {
        cleanSearchHistory = findViewById(R.id.cleanSearchHistory);
        searchResultSitesView = findViewById(R.id.searchResultSitesView);
        searchResultBooksView = findViewById(R.id.searchResultBooksView);
        // Both result lists use vertical linear layouts. The result panel starts hidden until
        // toSearch finds text in the box.
        searchResultBooksView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        searchResultSitesView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        searchPanel = findViewById(R.id.searchPanel);
        searchResultPanel = findViewById(R.id.searchResultPanel);
        searchResultPanel.setVisibility(View.GONE);


        searchBox = findViewById(R.id.searchBox);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> finish());

        hot_search = findViewById(R.id.hot_search);
        // Auto-measure lets the hot-keyword list size itself from its items through
        // CustomerLayoutManager.
        customerLayoutManager = new CustomerLayoutManager();
        customerLayoutManager.setAutoMeasureEnabled(true);
        hot_search.setLayoutManager(customerLayoutManager);
        List<HashMap<String, Object>> list = new ArrayList<>();
        String[] its = {"《小王子》","《追风筝的人》","《追风筝的小王子》","《追小王子的人》","《我与烘焙大全只差一个追风筝的小王子》","《追风筝》","《追风》","《追》"};
        for (String s : its) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("name", s);
            list.add(data);
        }

        history_search = findViewById(R.id.history_search);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        history_search.setLayoutManager(layoutManager);

        // Only IME_ACTION_SEARCH is acted on, and a blank box shows a hint instead of searching.
        // Returning true marks every editor action as handled, including ones the switch ignores.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (searchBox.getText().toString().trim().equals(""))
                            Snackbar.make(searchBox, "请输入搜索关键字", Snackbar.LENGTH_SHORT).show();
                        else {
                            // The flag is set before toSearch so that this search can record
                            // history; toSearch clears it right away.
                            searchSubmitted = true;
                            toSearch();
                        }
                        break;
                }
                return true;
            }
        });

        loadSearchHistory();


        // Every text change, including setText from a history or hot-word tap and deletions, runs
        // toSearch. Typing a five-letter word therefore sends five requests, and none of them is
        // recorded in history because searchSubmitted stays false.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               toSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Clearing empties local history, then reloads the history list (which hides this button
        // once the list comes back empty) and refetches hot keywords.
        cleanSearchHistory.setOnClickListener(v->{
            BasicHelper.localDataHelper.cleanSearchHistory();
            loadSearchHistory();
            InitData();
        });

        InitData();
    }

    /**
     * Builds the history list from the first nine entries returned by listSearchHistory, in that
     * order; for example, twelve stored entries give nine rows, indexes 0 to 8. The clear button
     * is visible only when at least one entry is shown. Each call sets a fresh adapter.
     */
    public void loadSearchHistory(){

        List<String> list = new ArrayList<>();

        int i = 0;
        List<SearchHistory> its = BasicHelper.localDataHelper.listSearchHistory();
        for(SearchHistory s : its){
            if(i < 9){
                list.add(s.content);
            }else{
                break;
            }
            i++;
        }

        if(list.size()>0){
            cleanSearchHistory.setVisibility(View.VISIBLE);
        }else {
            cleanSearchHistory.setVisibility(View.GONE);
        }


        HotSearchAdapter adapter = new HotSearchAdapter(context, list);
        adapter.setOnItemClickListener(new HotSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tap marks the search as submitted. setText then fires the text watcher,
                // which runs toSearch with the flag set. The cursor is moved to the end of the
                // word.
                searchSubmitted = true;
                searchBox.setText(String.valueOf(list.get(position)));
                searchBox.setSelection(String.valueOf(list.get(position)).length());
            }
        });
        history_search.setAdapter(adapter);
    }

    /**
     * Fetches hot keywords and builds the hot_search adapter from each record's hotkeyword field;
     * a record without that field yields the text null. An exception while building is caught and
     * printed, and the previous adapter stays in place. A code not containing 200 shows the
     * server's message.
     */
    private void InitData(){
        RequestParams params = new RequestParams("http://203.0.113.1/app/hotSearch");
        RequestX.request(params, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String,Object> dMap = JSON.getResultMap(result);
                if (String.valueOf(dMap.get("code")).contains("200")){
                    try {
                        List<String> hList = new ArrayList<>();
                        List<HashMap<String,Object>> dList = JSON.list(dMap);
                        for(int i=0;i<dList.size();i++){
                            String key = String.valueOf(dList.get(i).get("hotkeyword"));
                            hList.add(key);
                        }
                        adapter = new HotSearchAdapter(context, hList);
                        adapter.setOnItemClickListener(new HotSearchAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Same pattern as the history list: mark as submitted, then let
                                // setText trigger the search.
                                searchSubmitted = true;
                                searchBox.setText(hList.get(position));
                                searchBox.setSelection(hList.get(position).length());
                            }
                        });
                        hot_search.setAdapter(adapter);
                    }catch (Exception e){e.printStackTrace();}
                }else{
                    Snackbar.make(cancel,String.valueOf(dMap.get("message")),Snackbar.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * A blank box returns to the idle panel without a request. Otherwise the result panel is shown
     * first, and the trimmed text is sent as the keyword.
     */
    private void toSearch(){
        if (searchBox.getText().toString().trim().equals("")){
            searchPanel.setVisibility(View.VISIBLE);
            searchResultPanel.setVisibility(View.GONE);
        }else{

            searchPanel.setVisibility(View.GONE);
            searchResultPanel.setVisibility(View.VISIBLE);

            RequestParams params = new RequestParams("http://203.0.113.1/app/search");
            params.addParameter("keyword",searchBox.getText().toString().trim());
            // The flag is copied and cleared before the request goes out, so only this request can
            // record history. Searches triggered by typing before the reply arrives run with the
            // flag false.
            final boolean keep = searchSubmitted;
            searchSubmitted = false;
            RequestX.request(params, new Handler(), new RequestX.OnGetResultListener() {
                @Override
                public void onResult(String result) {
                    HashMap<String,Object> dMap = JSON.getResultMap(result);
                    if (String.valueOf(dMap.get("code")).contains("200")){
                        List<HashMap<String,Object>> dList = JSON.list(dMap);
                        // Each record carries bookList and siteList as nested JSON strings, parsed
                        // separately. The adapters are replaced on every pass, so with several
                        // records the lists show the last one.
                        for(HashMap<String, Object> d : dList) {

                            final List<HashMap<String,Object>> bookList = JSON.getResultList(String.valueOf(d.get("bookList")));
                            final List<HashMap<String,Object>> siteList = JSON.getResultList(String.valueOf(d.get("siteList")));

                            // History is saved only for a submitted search that found at least one
                            // book or site. The saved text is the untrimmed box content at reply
                            // time, and it is skipped when an exact match is already stored;
                            // loadSearchHistory then refreshes the list.
                            if(keep && (bookList.size()>0 || siteList.size()>0)){
                                SearchHistory searchHistory = new SearchHistory();
                                searchHistory.setContent(searchBox.getText().toString());
                                if(searchBox.getText().toString() != null && !searchBox.getText().toString().equals("")){
                                    List<SearchHistory> list = BasicHelper.localDataHelper.listSearchHistory();
                                    boolean isIn = false;
                                    for(SearchHistory sh : list){
                                        if(sh.getContent().equals(searchBox.getText().toString())){
                                            isIn = true;
                                            break;
                                        }
                                    }
                                    if(!isIn)
                                        BasicHelper.localDataHelper.insertSearchHistory(searchHistory);
                                }

                                loadSearchHistory();

                            }

                            // noSearchResult is toggled per record, so, like the lists, it follows
                            // the last record.
                            if(bookList.size()==0 && siteList.size()==0){
                                findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                            }else{
                                findViewById(R.id.noSearchResult).setVisibility(View.GONE);
                            }

                            // In the book list, the location area opens LocationDetailsActivity
                            // with the book_id read from bookList at that position. Tapping the
                            // item opens BookDetailActivity with the id the adapter passes.
                            BookSuggestionAdapter bookSuggestionAdapter = new BookSuggestionAdapter(context,bookList);
                            bookSuggestionAdapter.setOnLocationAreaClickListener(new BookSuggestionAdapter.OnLocationAreaClickListener() {
                                @Override
                                public void onLocationAreaClick(int position) {
                                    Intent intent = new Intent(context, LocationDetailsActivity.class);
                                    intent.putExtra("book_id",String.valueOf(bookList.get(position).get("book_id")));
                                    startActivity(intent);
                                }

                                @Override
                                public void onItemClick(int position,String book_id) {
                                    Intent intent = new Intent(context, BookDetailActivity.class);
                                    intent.putExtra("book_id",book_id);
                                    startActivity(intent);
                                }
                            });
                            searchResultBooksView.setAdapter(bookSuggestionAdapter);


                            LocationDetailAdapter locationDetailAdapter = new LocationDetailAdapter(context,siteList);
                            locationDetailAdapter.setOnLocationMapClickListener(new LocationDetailAdapter.OnLocationMapClickListener() {
                                @Override
                                public void onLocationMapClick(int position,LatLng latLng) {
                                    // Both map callbacks build a baidumap geocoder link from
                                    // latitude and longitude, but only if the Baidu Map package is
                                    // installed; otherwise a hint is shown. For example, 31.2 and
                                    // 121.5 give location=31.2,121.5.
                                    if(Utils.isPackageInstall(context,"com.baidu.BaiduMap")){

                                        Intent  naviIntent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("baidumap://map/geocoder?location="+latLng.latitude+","+latLng.longitude));
                                        startActivity(naviIntent);
                                    }else{
                                        Snackbar.make(cancel, "请先安装百度地图", Snackbar.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onToHearClick(int position,LatLng latLng) {
                                    if(Utils.isPackageInstall(context,"com.baidu.BaiduMap")){
                                        Intent  naviIntent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("baidumap://map/geocoder?location="+latLng.latitude+","+latLng.longitude));
                                        startActivity(naviIntent);
                                    }else{
                                        Snackbar.make(cancel, "请先安装百度地图", Snackbar.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onGoSiteClick(int position, String site_id, String site_name) {
                                    Intent intent = new Intent(SearchActivity.this, BookSuggestionGridActivity.class);
                                    intent.putExtra("siteName", site_name);
                                    intent.putExtra("site_id", site_id);
                                    intent.putExtra("currentType",BookSuggestionGridActivity.IN_TYPE_SITE_BOOKS);
                                    startActivity(intent);
                                }

                            });
                            searchResultSitesView.setAdapter(locationDetailAdapter);

                        }
                    }else{
                        // A code not containing 200 shows the server's message, and the panels
                        // stay as toSearch left them.
                        Snackbar.make(cancel,String.valueOf(dMap.get("message")),Snackbar.LENGTH_SHORT).show();
                    }

                }

                // Errors and cancellation are ignored, so a failed search leaves the result lists
                // as they were.
                @Override
                public void onFinished() {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }
            });
        }
    }

    /**
     * Hot-keyword and history lists; init assigns both before any adapter is set.
     */
    private RecyclerView hot_search;
    private RecyclerView history_search;
}
