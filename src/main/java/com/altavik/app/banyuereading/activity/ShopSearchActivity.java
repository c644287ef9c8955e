/*
 * Drives a shop search screen with two panels: a suggestion panel of hot keywords from the server
 * plus stored past searches, and a two-column result grid shown in its place once a keyword is
 * submitted. initParams reads the launch type and, for "detail", a preset keyword. initData then
 * loads history, requests hot keywords and, with a preset, fills the box and searches at once. The
 * keyboard search key, a tap on a history or hot item, and emptying the box all call toSearch,
 * which swaps the panels, posts the keyword and, on a successful reply, adds the keyword to
 * history if it is new and rebuilds the history list.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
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
import com.altavik.app.banyuereading.adapter.HotSearchAdapter;
import com.altavik.app.banyuereading.adapter.ShopSearchAdapter;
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

public class ShopSearchActivity extends BaseActivity {
    private NestedScrollView search_view;//整体布局滚动框
    private TextView cleanSearchHistory;//清空历史搜索
    private RecyclerView searchResult;//搜索结果
    private RecyclerView hot_search;//热门搜索
    private RecyclerView history_search;//历史搜索
    private RecyclerView.LayoutManager layoutManager;
    private CustomerLayoutManager customerLayoutManager;
    private LinearLayout searchPanel;
    private LinearLayout searchResultPanel;
    private EditText searchBox;
    /**
     * History entries as last loaded by loadSearchHistory; toSearch scans it to avoid storing a
     * duplicate. When built with Arrays.asList it is a fixed-size view over the split array.
     */
    private List<String> list_history;
    /**
     * Launch mode from the extras; only "detail" is acted on, and then data holds a keyword to
     * search for as soon as the screen loads.
     */
    private String type;
    private String data;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_shop_search);
    }

    @Override
    public void initParams(Bundle params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            steepStatusBar(false);//透明状态栏
        }
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // params must be non-null here; a missing "type" gives null, which "detail".equals never
        // matches, so no preset search runs.
        type = params.getString("type");
        if ("detail".equals(type)) {
            data = params.getString("data");
        }
    }

    @Override
    public void initView() {
        search_view = findViewById(R.id.search_view);
        cleanSearchHistory = findViewById(R.id.cleanSearchHistory);
        searchResult = findViewById(R.id.searchResult);
        searchResult.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));//两列
        searchPanel = findViewById(R.id.searchPanel);
        searchResultPanel = findViewById(R.id.searchResultPanel);
        // Results stay hidden until toSearch gets a non-blank keyword.
        searchResultPanel.setVisibility(View.GONE);
        searchBox = findViewById(R.id.searchBox);
        hot_search = findViewById(R.id.hot_search);
        customerLayoutManager = new CustomerLayoutManager();
        customerLayoutManager.setAutoMeasureEnabled(true);
        hot_search.setLayoutManager(customerLayoutManager);
        history_search = findViewById(R.id.history_search);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        history_search.setLayoutManager(layoutManager);
        // Only the keyboard's search action is handled, and a blank or whitespace-only box shows a
        // prompt instead of searching. Returning true consumes every editor action, including ones
        // other than search.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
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
                if (s.toString().equals("")) {
                    toSearch();
                }
            }
        });
        // Reloads right after clearing so the list empties and the clear button hides at once.
        cleanSearchHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.cleanSearchHistory(ShopSearchActivity.this);
                loadSearchHistory();
            }
        });
        autoHideInput();//自动隐藏键盘
    }

    /**
     * Hides the soft keyboard whenever the page scrolls. View.setOnScrollChangeListener needs API
     * 23, so below that nothing is registered and the keyboard stays up while scrolling.
     */
    private void autoHideInput() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            search_view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    //关闭键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_view.getWindowToken(), 0);
                }
            });
        }

    }

    @Override
    public void initData() {
        init();
    }

    /**
     * History and hot keywords load first; the preset search then runs, and its reply reloads
     * history again once the keyword is stored.
     */
    private void init() {
        loadSearchHistory();
        getData();
        if ("detail".equals(type)) {
            searchBox.setText(data);
            toSearch();
        }
    }

    /**
     * Rebuilds the history list from the stored string split on commas. An empty store splits to
     * one empty element ("" gives [""]), which is why the first element is tested and not only the
     * length; "a,b" gives two entries and shows the clear button.
     */
    public void loadSearchHistory() {
        final String[] arrs = Utils.getSearchHistory(ShopSearchActivity.this).split(",");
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
                // Reads arrs, the same array list_history wraps, so position maps to the tapped
                // entry. Putting the cursor at the end lets the user keep typing after the
                // keyword.
                searchBox.setText(arrs[position]);
                searchBox.setSelection(arrs[position].length());
                toSearch();
            }
        });
        // Every call builds and sets a fresh adapter rather than updating the old one.
        history_search.setAdapter(adapter);
    }

    /**
     * Fetches hot keywords once per screen; errors are ignored, leaving the hot list empty. A
     * reply counts as success when its code, turned to text, contains "200".
     */
    private void getData() {
        OkHttpUtils.post().url("http://203.0.113.1/app/hotSearch")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            try {
                                final List<String> hList = new ArrayList();
                                List<HashMap<String, Object>> dList = JSON.list(dMap);
                                for (int i = 0; i < dList.size(); i++) {
                                    // String.valueOf turns a missing hotkeyword into the text
                                    // "null", which is still listed.
                                    String key = String.valueOf(dList.get(i).get("hotkeyword"));
                                    hList.add(key);
                                }
                                HotSearchAdapter adapter = new HotSearchAdapter(ShopSearchActivity.this, hList);
                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        searchBox.setText(String.valueOf(hList.get(position)));
                                        searchBox.setSelection(String.valueOf(hList.get(position)).length());
                                        toSearch();
                                    }
                                });
                                hot_search.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }

                    }
                });
    }

    private void toSearch() {
        // Blank or whitespace-only input switches back to the suggestion panel and returns without
        // a request.
        if (searchBox.getText().toString().trim().equals("")) {
            searchPanel.setVisibility(View.VISIBLE);
            searchResultPanel.setVisibility(View.GONE);
            return;
        }
        searchPanel.setVisibility(View.GONE);
        searchResultPanel.setVisibility(View.VISIBLE);
        // The keyword is sent trimmed, and page 1 with pageSize Integer.MAX_VALUE asks for every
        // match in a single page.
        OkHttpUtils.post().url("http://203.0.113.1/app/shopSearch")
                .addParams("keyword", searchBox.getText().toString().trim())
                .addParams("pageNum", "1")
                .addParams("pageSize", String.valueOf(Integer.MAX_VALUE))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            final List<HashMap<String, Object>> dList = JSON.list(dMap);
                            // History records the box text as it is when the reply arrives,
                            // untrimmed, and only when no equal entry is already in list_history.
                            if (!(searchBox.getText().toString() == null || searchBox.getText().toString().equals(""))) {
                                boolean isIn = false;
                                for (String sh : list_history) {
                                    if (sh.equals(searchBox.getText().toString())) {
                                        isIn = true;
                                        break;
                                    }
                                }
                                if (!isIn) {
                                    Utils.addToSearchHistory(ShopSearchActivity.this, searchBox.getText().toString());
                                }
                            }
                            // Reloaded after the possible add so the new entry and the clear
                            // button appear.
                            loadSearchHistory();
                            // Set both ways, so a later search with results hides the empty-result
                            // notice again.
                            if (dList.size() == 0) {
                                findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.noSearchResult).setVisibility(View.GONE);
                            }
                            ShopSearchAdapter adapter = new ShopSearchAdapter(ShopSearchActivity.this, dList);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    Intent intent = new Intent(ShopSearchActivity.this, ShopDetailActivity.class);
                                    // Takes book_id from the adapter's own data at the tapped
                                    // position and passes it as text, so a missing id arrives as
                                    // "null".
                                    intent.putExtra("book_id", String.valueOf(((HashMap<String, Object>) adapter.getData().get(position)).get("book_id")));//绘本编号
                                    startActivity(intent);
                                }
                            });
                            bindAdapter(searchResult, adapter);
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }
                    }
                });
    }

}
