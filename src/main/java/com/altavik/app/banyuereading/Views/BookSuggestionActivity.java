/*
 * Shows a list of books in one of four modes, chosen by the "inType" intent extra: a
 * recommendation class, a book class, a book class limited to warehouse stock, or a keyword
 * search. onCreate reads the extras, closes the screen when the id a mode needs is missing, and
 * sets the toolbar title. It then calls init, which wires the list and pull-to-refresh, and init
 * calls InitData. InitData shows a list passed in through the intent as it is, and otherwise
 * fetches the list from the server through RequestX. In both cases it builds a new
 * BookSuggestionAdapter whose clicks open the location or detail screen for a book.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.BookSuggestionAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * The mode fields are filled once in onCreate and read by InitData on every load and refresh.
 */
public class BookSuggestionActivity extends BaseActivity {

    Toolbar toolbar;
    private RecyclerView suggestion;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    Context context;
    BookSuggestionAdapter bookSuggestionAdapter;
    /**
     * Holds the list handed in through the intent. When it is non-empty it is shown directly and
     * no network request is made, on the first load or on any refresh.
     */
    List<HashMap<String, Object>> bookList;
    /**
     * Selects the title source, the endpoint and which id or keyword is required; it falls back to
     * suggestion when the extra is missing.
     */
    String inType = IN_TYPE_SUGGESTION;
    String recommendclass_id = null;
    String bookclass_id = null;
    String className = null;
    String searchKey = null;
    /**
     * These are the accepted values of the "inType" extra that callers put in the launching
     * intent.
     */
    public static final String IN_TYPE_SUGGESTION = "suggestion";
    public static final String IN_TYPE_SEARCH = "search";
    public static final String IN_TYPE_LIST = "list";
    public static final String IN_TYPE_APPOINTMENT = "appointment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_suggestion);
        bookList = new ArrayList<>();
        // Any failure while reading the list lands in the catch and leaves an empty list, so
        // bookList is never null afterwards. Failures include an intent with no extras at all, or
        // a missing entry that casts to null and makes toString throw.
        try{
            bookList = (List<HashMap<String, Object>>) getIntent().getExtras().getSerializable("bookList");
            Log.d("TAG", "onCreate: bookList"+bookList.toString());
        }catch (Exception e){
            e.printStackTrace();
            bookList = new ArrayList<>();
        }
        try{
            // getStringExtra returns null for a missing key rather than throwing, so each of these
            // fields simply stays null when its extra is absent.
            recommendclass_id = getIntent().getStringExtra("recommendclass_id");
        }catch (Exception e){}
        try{
            bookclass_id = getIntent().getStringExtra("bookclass_id");
        }catch (Exception e){}
        try{
            className = getIntent().getStringExtra("className");
        }catch (Exception e){}
        try{
            searchKey = getIntent().getStringExtra("searchKey");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            inType = getIntent().getStringExtra("inType");
        }catch (Exception e){
            e.printStackTrace();
            inType = IN_TYPE_SUGGESTION;
        }if(inType == null) {
            inType = IN_TYPE_SUGGESTION;
        }
        // Each mode checks its own key: list needs bookclass_id, suggestion needs
        // recommendclass_id and search needs searchKey. Appointment has no check here. finish()
        // does not return from onCreate, so the setup below still runs while the screen closes.
        if(inType.equals(IN_TYPE_LIST)){
            if(bookclass_id == null)finish();
        }else if(inType.equals(IN_TYPE_SUGGESTION)){
            if(recommendclass_id == null) finish();
        }
        if(inType.equals(IN_TYPE_SEARCH)){
            if(searchKey == null)finish();
        }
        toolbar = findViewById(R.id.toolbar);
        // The suggestion, list and appointment modes use className as the title, and search uses
        // the keyword. Any other mode value leaves the title unset.
        if(inType.equals(IN_TYPE_SUGGESTION)){
            toolbar.setTitle(className);
        }else if (inType.equals(IN_TYPE_LIST)){
            toolbar.setTitle(className);
        }else if (inType.equals(IN_TYPE_SEARCH)){
            toolbar.setTitle(searchKey);
        }else if (inType.equals(IN_TYPE_APPOINTMENT)){
            toolbar.setTitle(className);
        }
        toolbar.setTitleTextColor(Color.WHITE);
        // The layout's own back button is hidden, so the theme's up arrow is the only back control
        // on screen and it just closes the activity.
        toolbar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
        findViewById(R.id.button_backward).setVisibility(View.GONE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The context must be set before init, because init and InitData use it for the layout
        // manager and the adapters.
        context = this;
        init();
    }

    private void init() {
        suggestion = findViewById(R.id.suggestion);
        swipeRefreshLayout =findViewById(R.id.swipeRefreshLayout);
        // Lays the books out as a vertical list in normal, not reversed, order.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        suggestion.setLayoutManager(layoutManager);
        List<HashMap<String,Object>> list = new ArrayList<>();
        String[] its = new String[] {"文艺","青春","励志","文艺","青春","励志","文艺","青春","励志","文艺","青春","励志"};
        for (String it : its) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("title",it);
            data.put("writer","作者：卡尼");
            data.put("contentLess","<这是>内容简介简介简介简介简介简介简介简介简介");
            list.add(data);
        }
        // Pulling down reruns InitData. When a list was passed in, this only rebuilds the adapter
        // from that same list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新的动作实现
                InitData();
            }
        });
        // The first load goes through the same path as a refresh.
        InitData();
    }

    /**
     * Turns the spinner on, builds the request for the current mode, then either shows the passed
     * list or sends the request and fills the list from the reply.
     */
    private void InitData() {
        // The first load is started by code, so the spinner is turned on here. A swipe has already
        // turned it on, and this check skips it then.
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        RequestParams requestParams = null;
        if (inType.equals(IN_TYPE_SUGGESTION)){
            requestParams = new RequestParams("http://203.0.113.10/app/goodBookList");
            requestParams.addParameter("recommendclass_id",recommendclass_id);
        }else if(inType.equals(IN_TYPE_LIST)){
            requestParams = new RequestParams("http://203.0.113.10/app/bookList");
            requestParams.addParameter("bookclass_id", bookclass_id);
        }else if(inType.equals(IN_TYPE_APPOINTMENT)){
            requestParams = new RequestParams("http://203.0.113.10/app/bookList");
            requestParams.addParameter("bookclass_id", bookclass_id);
            requestParams.addParameter("is_warehouse", "true");
        }else {
            requestParams = new RequestParams("http://203.0.113.10/app/search");
            requestParams.addParameter("keyword", searchKey);
        }

        // A non-empty passed list takes priority, and the request built above is not sent in this
        // branch.
        if(bookList != null && bookList.size()>0){
            bookSuggestionAdapter = new BookSuggestionAdapter(context, bookList);
            bookSuggestionAdapter.setOnLocationAreaClickListener(new BookSuggestionAdapter.OnLocationAreaClickListener() {
                @Override
                public void onLocationAreaClick(int position) {
                    Intent intent = new Intent(context, LocationDetailsActivity.class);
                    // The book id is read from the passed list at the clicked position.
                    // String.valueOf turns a missing "book_id" into the text "null".
                    intent.putExtra("book_id",String.valueOf(bookList.get(position).get("book_id")));
                    startActivity(intent);
                }

                @Override
                public void onItemClick(int position, String book_id) {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("book_id", book_id);
                    startActivity(intent);
                }
            });
            suggestion.setAdapter(bookSuggestionAdapter);
            // No request callback runs in this branch, so the spinner is turned off here directly.
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
        }else {
            RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {

                @Override
                public void onResult(String result) {
                    HashMap<String, Object> dMap = JSON.getResultMap(result);
                    // The code is checked through its string form containing "200", so both a
                    // numeric 200 and the string "200" pass, while a missing code becomes "null"
                    // and fails.
                    if (String.valueOf(dMap.get("code")).contains("200")) {
                        List<HashMap<String, Object>> dList = JSON.list(dMap);
                        // Each successful load builds a new adapter around the fresh rows,
                        // replacing whatever the list showed before.
                        bookSuggestionAdapter = new BookSuggestionAdapter(context, dList);
                        bookSuggestionAdapter.setOnLocationAreaClickListener(new BookSuggestionAdapter.OnLocationAreaClickListener() {
                            @Override
                            public void onLocationAreaClick(int position) {
                                Intent intent = new Intent(context, LocationDetailsActivity.class);
                                // Reads from dList, the list this adapter was built on, so the
                                // clicked position matches the row that was tapped.
                                intent.putExtra("book_id", String.valueOf(dList.get(position).get("book_id")));
                                startActivity(intent);
                            }

                            @Override
                            public void onItemClick(int position, String book_id) {
                                Intent intent = new Intent(context, BookDetailActivity.class);
                                intent.putExtra("book_id", book_id);
                                startActivity(intent);
                            }
                        });
                        suggestion.setAdapter(bookSuggestionAdapter);
                    } else {
                        // On failure the server's message is shown and the previous adapter, if
                        // any, stays on screen.
                        Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinished() {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }
            });
        }
    }
}
