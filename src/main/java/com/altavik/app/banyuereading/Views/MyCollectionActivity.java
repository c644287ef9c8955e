/*
 * Loads the user's kept books from the server once, on create, and lists them. A successful reply
 * builds a BookSuggestionAdapter with two click paths: the location area opens
 * LocationDetailsActivity and the rest of the item opens BookDetailActivity, each passing the
 * book_id. There is no refresh, and a non-200 reply sets no adapter.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.BookSuggestionAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MyCollectionActivity extends BaseActivity {
    /**
     * Gets its layout manager in init, before InitData can set an adapter.
     */
    RecyclerView contentListView;

    BookSuggestionAdapter bookSuggestionAdapter;
    Context context;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);

        context = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        init();
    }

    private void init(){
        contentListView = findViewById(R.id.contentListView);
        contentListView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        InitData();
    }

    private void InitData() {
        RequestParams requestParams = new RequestParams("http://203.0.113.1/app/getKeep");
        // The user id is the only parameter sent with this request.
        requestParams.addParameter("user_id", Utils.getUserID(context));

        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {

                    @Override
                    public void onResult(String result) {
                        HashMap<String, Object> dMap = JSON.getResultMap(result);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            // final so the click listener below can look up rows by position in
                            // this same list.
                            final List<HashMap<String, Object>> dList = JSON.list(dMap);
                            bookSuggestionAdapter=new BookSuggestionAdapter(context,dList);
                            bookSuggestionAdapter.setOnLocationAreaClickListener(new BookSuggestionAdapter.OnLocationAreaClickListener() {
                                @Override
                                public void onLocationAreaClick(int position) {
                                    Intent intent = new Intent(context, LocationDetailsActivity.class);
                                    // Here book_id is read from the list at the clicked position,
                                    // while onItemClick receives it from the adapter.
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
                            // The adapter is set only when the reply succeeds.
                            contentListView.setAdapter(bookSuggestionAdapter);
                        }
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }
                }
        );
    }
}
