/*
 * Runs a search screen that shows past searches and server-supplied hot keywords until a keyword
 * is searched, then swaps them for a results panel. initView wires the views and listeners, and
 * initData loads the stored history and requests the hot keywords. Clicking a history or hot
 * entry, or pressing the keyboard search action, fills the box and calls toSearch. toSearch posts
 * the trimmed keyword, records it in history, reloads the history list and binds book and site
 * adapters for each response entry. list_history is shared: loadSearchHistory replaces it and
 * toSearch reads it to skip duplicates.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.BookSuggestionAdapter;
import com.altavik.app.banyuereading.adapter.HotSearchAdapter;
import com.altavik.app.banyuereading.adapter.LocationDetailAdapter;
import com.altavik.app.banyuereading.tools.CustomerLayoutManager;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class SearchActivity extends BaseActivity {

    /**
     * Scroll container whose scrolling hides the soft keyboard, on API 23 and above only.
     */
    private NestedScrollView search_view;
    private TextView cleanSearchHistory;

    private RecyclerView searchResultSitesView;

    private RecyclerView searchResultBooksView;

    /**
     * Holds the history and hot keyword lists; it is visible while the box is empty, and
     * searchResultPanel is visible otherwise.
     */
    private LinearLayout searchPanel;

    private LinearLayout searchResultPanel;

    private EditText searchBox;
    private TextView cancel;
    private RecyclerView hot_search;
    private RecyclerView history_search;
    private RecyclerView.LayoutManager layoutManager;
    private CustomerLayoutManager customerLayoutManager;
    /**
     * History entries currently shown in history_search, rebuilt by each loadSearchHistory call;
     * when history exists it is a fixed-size list backed by the split array.
     */
    private List<String> list_history;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initParams(Bundle params) {
    }

    @Override
    public void initView() {
        search_view = findViewById(R.id.search_view);
        cleanSearchHistory = this.findViewById(R.id.cleanSearchHistory);
        searchResultSitesView = this.findViewById(R.id.searchResultSitesView);
        searchResultBooksView = this.findViewById(R.id.searchResultBooksView);
        searchResultBooksView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchResultSitesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchPanel = this.findViewById(R.id.searchPanel);
        searchResultPanel = this.findViewById(R.id.searchResultPanel);
        // The results panel starts hidden, so the screen opens on the suggestions.
        searchResultPanel.setVisibility(View.GONE);
        searchBox = this.findViewById(R.id.searchBox);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        hot_search = findViewById(R.id.hot_search);
        customerLayoutManager = new CustomerLayoutManager();
        // Auto-measure lets the hot keyword list size itself to its content inside the scroll
        // view.
        customerLayoutManager.setAutoMeasureEnabled(true);
        hot_search.setLayoutManager(customerLayoutManager);
        history_search = findViewById(R.id.history_search);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        history_search.setLayoutManager(layoutManager);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is acted on, but returning true marks every editor action
                // as handled.
                switch (i) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Whitespace-only input counts as empty: "  " trims to "" and shows a
                        // toast instead of searching.
                        if (searchBox.getText().toString().trim().equals("")) {
                            showToast("请输入搜索关键字");
                        } else {
                            toSearch();
                        }
                        break;
                }
                return true;
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box calls toSearch, which with empty text switches back to the
                // suggestion panel and sends no request.
                if (s.toString().equals("")) {
                    toSearch();
                }
            }
        });
        cleanSearchHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.cleanSearchHistory(SearchActivity.this);
                // Reloading after the stored history is cleared hides the clear button and empties
                // the list.
                loadSearchHistory();
            }
        });

        autoHideInput();
    }

    private void autoHideInput() {
        // View.setOnScrollChangeListener needs API 23, so on older devices scrolling leaves the
        // keyboard open.
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            search_view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow (search_view.getWindowToken(),0);
                }
            });
        }

    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        loadSearchHistory();
        getData();
    }

    public void loadSearchHistory() {
        String searchhistory = Utils.getSearchHistory(SearchActivity.this);
        // History is stored as one comma-separated string: "a,b" splits to ["a","b"], while an
        // empty string splits to [""], which the next check treats as no history.
        final String arrs[] = searchhistory.split(",");
        if (arrs.length > 0 && !arrs[0].equals("")) {
            cleanSearchHistory.setVisibility(View.VISIBLE);
            list_history = Arrays.asList(arrs);
        } else {
            cleanSearchHistory.setVisibility(View.GONE);
            list_history = new ArrayList<>();
        }
        HotSearchAdapter adapter = new HotSearchAdapter(this, list_history);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions index arrs directly, since list_history is backed by that same array
                // when rows exist.
                searchBox.setText(arrs[position]);
                // Placing the cursor after the inserted keyword lets the user keep typing at its
                // end.
                searchBox.setSelection(arrs[position].length());
                toSearch();
            }
        });
        history_search.setAdapter(adapter);
    }

    private void getData() {
        // Posts with no parameters; onError is empty, so a failed request leaves the hot list
        // unset.
        OkHttpUtils.post()
                .url("http://203.0.113.1/app/hotSearch")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String,Object> dMap = JSON.getResultMap(response);
                        // Success is a substring test on the code's string form: 200 or "200"
                        // passes, while a missing code becomes "null" and falls to the message
                        // toast.
                        if(String.valueOf(dMap.get("code")).contains("200")){
                            try {
                                final List<String> hList = new ArrayList<>();
                                List<HashMap<String,Object>> dList = JSON.list(dMap);
                                for(int i = 0; i < dList.size(); i ++){
                                    // A missing hotkeyword field becomes the text "null" through
                                    // String.valueOf and is still listed.
                                    String key = String.valueOf(dList.get(i).get("hotkeyword"));
                                    hList.add(key);
                                }
                                HotSearchAdapter adapter = new HotSearchAdapter(SearchActivity.this, hList);
                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        searchBox.setText(hList.get(position));
                                        searchBox.setSelection(String.valueOf(hList.get(position)).length());
                                        toSearch();
                                    }
                                });
                                hot_search.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            showToast(String.valueOf(dMap.get("message")));
                        }
                    }
                });
    }

    /**
     * An empty or whitespace-only box restores the suggestion panel; otherwise the results panel
     * is shown and the request is sent.
     */
    private void toSearch() {
        if (searchBox.getText().toString().trim().equals("")) {
            searchPanel.setVisibility(View.VISIBLE);
            searchResultPanel.setVisibility(View.GONE);
        } else {
            searchPanel.setVisibility(View.GONE);
            searchResultPanel.setVisibility(View.VISIBLE);
            // The request carries the trimmed keyword, but the history check and store use the
            // untrimmed text, so " cat" is searched as "cat" and saved as " cat".
            OkHttpUtils.post()
                    .url("http://203.0.113.1/app/search")
                    .addParams("keyword", searchBox.getText().toString().trim())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    HashMap<String,Object> dMap = JSON.getResultMap(response);
                    if(String.valueOf(dMap.get("code")).contains("200")){
                        List<HashMap<String,Object>> dList = JSON.list(dMap);
                        // Each response entry rebinds both result views, so with several entries
                        // the last entry's lists remain on screen.
                        for(HashMap<String,Object> d : dList){
                            // bookList and siteList are parsed from each entry's fields as JSON
                            // strings; they are final so the click listeners below can index them.
                            final List<HashMap<String,Object>> bookList = JSON.getResultList(String.valueOf(d.get("bookList")));
                            final List<HashMap<String,Object>> siteList = JSON.getResultList(String.valueOf(d.get("siteList")));
                            //store searchhistory
                            if (searchBox.getText().toString() != null && !searchBox.getText().toString().equals("")) {
                                boolean isIn = false;
                                // Exact-text comparison against list_history keeps a keyword from
                                // being stored twice.
                                for (String sh : list_history) {
                                    if (sh.equals(searchBox.getText().toString())) {
                                        isIn = true;
                                        break;
                                    }
                                }
                                if (!isIn) {
                                    Utils.addToSearchHistory(SearchActivity.this, searchBox.getText().toString());
                                }
                            }
                            // Reloading refreshes list_history from storage, so a later entry in
                            // the same response sees the keyword just added.
                            loadSearchHistory();
                            // The empty-result view appears only when both books and sites are
                            // empty.
                            if(bookList.size() == 0 && siteList.size() == 0){
                                findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                            }else {
                                findViewById(R.id.noSearchResult).setVisibility(View.GONE);
                            }
                            BookSuggestionAdapter bookSuggestionAdapter = new BookSuggestionAdapter(SearchActivity.this, bookList);

                            bookSuggestionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    Intent intent = new Intent(SearchActivity.this, BookDetailActivity.class);
                                    intent.putExtra("book_name", String.valueOf(bookList.get(position).get("book_name")));
                                    intent.putExtra("isbn", String.valueOf(bookList.get(position).get("isbn")));
                                    startActivity(intent);
                                }
                            });
                            bookSuggestionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    Intent intent = new Intent(SearchActivity.this, LocationDetailsActivity.class);
                                    intent.putExtra("book_name", String.valueOf(bookList.get(position).get("book_name")));
                                    intent.putExtra("isbn", String.valueOf(bookList.get(position).get("isbn")));
                                    startActivity(intent);
                                }
                            });
                            bindAdapter(searchResultBooksView, bookSuggestionAdapter);
                            LocationDetailAdapter locationDetailAdapter = new LocationDetailAdapter(SearchActivity.this, siteList);
                            // Site rows are passed to LocationDetailsActivity.openSiteRows with
                            // their adapter before that adapter is bound.
                            LocationDetailsActivity.openSiteRows(SearchActivity.this, locationDetailAdapter, siteList);
                            bindAdapter(searchResultSitesView, locationDetailAdapter);
                        }
                    }else{
                        // A non-200 response shows the server's message and leaves the results
                        // panel visible with its previous contents.
                        showToast(String.valueOf(dMap.get("message")));
                    }
                }
            });
        }
    }
}
