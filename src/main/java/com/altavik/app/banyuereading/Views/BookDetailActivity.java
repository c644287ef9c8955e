/*
 * Shows one book's details, comments, collection state and appointment state, fetched by book_id
 * from a server. The screen lets the user collect or uncollect the book, write a review, view
 * locations or book an appointment. onCreate needs a "book_id" string extra and closes at once
 * without it; init then wires the views and listeners, and InitData fills the screen. InitData
 * runs again on pull-to-refresh, when the review or appointment screen returns RESULT_OK, and
 * after a collect or uncollect request succeeds. isKeep, set from the server's is_keep and flipped
 * by RequestKeep and RequestUnKeep, decides which request a tap on the collection area sends.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bumptech.glide.Glide;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.BookCommentAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;

public class BookDetailActivity extends BaseActivity {

    //Views
    Toolbar toolbar;
    TextView writeBookReview, launchLocations;
    RatingBar bookRating;
    private RecyclerView comments;
    LinearLayout collectionArea;
    Button makeAnAppointment;
    SwipeRefreshLayout swipeRefreshLayout;

    //Util
    Context context;
    RecyclerView.LayoutManager layoutManager ;
    BookCommentAdapter adapter;

    //bookID From Intent
    String book_id = null;
    /**
     * Mirrors the server's collection state. A tap on collectionArea sends RequestUnKeep when this
     * is true and RequestKeep when it is false.
     */
    boolean isKeep = false;

    /**
     * Sites parsed from the bookSite entry of the detail response. When this list is non-empty,
     * the appointment button only shows a notice.
     */
    List<HashMap<String,Object>> bookSite;
    /**
     * Starts empty, so a review tap before the first response passes "null" for book_name and isbn
     * through String.valueOf instead of failing. Each parsed bookDetail replaces it.
     */
    HashMap<String,Object> bookInfo = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        context = this;

        /**
         * 调用者传递来的对象
         */
        book_id = getIntent().getStringExtra("book_id");
        // Without a book id no request can name a book, so the activity finishes. The return keeps
        // init from running on a finishing activity.
        if (book_id == null) {
            finish();
            return;
        }
        toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle("书籍详情");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
        findViewById(R.id.button_backward).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        context = this;
        init();
    }

    private void init() {

        bookRating = findViewById(R.id.bookRating);
        makeAnAppointment = findViewById(R.id.makeAnAppointment);
        //初始化控件
        collectionArea = findViewById(R.id.collectionArea);
        launchLocations = findViewById(R.id.launchLocations);
        writeBookReview = findViewById(R.id.writeBookReview);
        writeBookReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 101 routes the result to the review branch of onActivityResult,
                // which reloads the page on RESULT_OK.
                Intent intent = new Intent(context,com.altavik.app.banyuereading.activity.WrightReviewActivity.class);
                intent.putExtra("book_id",book_id);
                intent.putExtra("book_name",String.valueOf(bookInfo.get("book_name")));
                intent.putExtra("isbn",String.valueOf(bookInfo.get("isbn")));
                startActivityForResult(intent,101);
            }
        });

        comments = findViewById(R.id.book_comment);
        layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        comments.setLayoutManager(layoutManager);
        // The request chosen depends on isKeep as last set, so it is only as current as the last
        // detail load or the last successful collect or uncollect.
        collectionArea.setOnClickListener(v -> {
            if (isKeep) {
                RequestUnKeep();
            } else {
                RequestKeep();
            }
                });
        launchLocations.setOnClickListener(v -> {
            Intent intent = new Intent(this,LocationDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("book_id", book_id);
            intent.putExtras(bundle);
            startActivity(intent);
        });


        List<HashMap<String,Object>> list = new ArrayList<>();
        String[] its = new String[] {"小美","小","小小美"};
        for (String s : its) {
            HashMap<String,Object> data = new HashMap<>();
            data.put("name",s);
            list.add(data);
        }



        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        //设置 下拉刷新 接口
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InitData();
            }
        });
        // This is the default booking listener. InitData may later replace it with one that only
        // shows a notice, either when the book is already booked or when bookSite is non-empty.
        makeAnAppointment.setOnClickListener(v -> {
            Intent intent = new Intent(context,AppointmentSiteSelectorActivity.class);
            intent.putExtra("book_id",book_id);
            startActivityForResult(intent,231);
        });
        // InitData comes last because it uses swipeRefreshLayout, makeAnAppointment and
        // bookRating, which must already be found.
        InitData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                //提交结果重新绑定
                InitData();
            }
        }

        // Any result from the site selector other than RESULT_OK, backing out included, is
        // reported as a failed booking, and the page is not reloaded.
        if (requestCode == 231) {
            if (resultCode == RESULT_OK) {
                Snackbar.make(toolbar,"预约成功",Snackbar.LENGTH_SHORT).show();
                InitData();
            } else {
                Snackbar.make(toolbar,"预约失败",Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the current user id, the given site_id and book_id as one appointment request; no
     * outcome is shown here.
     */
    public void RequestMakeAnAppointment(String site_id) {
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/insertAppointment");
        requestParams.addParameter("user_id", Utils.getUserID(context));
        requestParams.addParameter("site_id",site_id);
        requestParams.addParameter("book_id", book_id);
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }


    private void InitData() {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/bookDetail");
        requestParams.addParameter("book_id",book_id);
        requestParams.addParameter("user_id",Utils.getUserID(context));
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String,Object> dMap = JSON.getResultMap(result);
                try {
                    // If code is missing, toString throws; the outer catch logs the stack trace
                    // and nothing on screen changes.
                    if (dMap.get("code").toString().contains("200")) {
                        List<HashMap<String,Object>> dList = JSON.list(dMap);
                        // Each element holds bookDetail, bookComment and bookSite as nested
                        // strings, and each is parsed again through JSON. If there are several
                        // elements, the last one sets every view and field.
                        for (HashMap<String,Object> m : dList) {
                            HashMap<String,Object> bookDetail = JSON.getResultMap(String.valueOf(m.get("bookDetail")));
                            bookInfo = bookDetail;

                            Utils.SetText((TextView) findViewById(R.id.bookName),String.valueOf(bookDetail.get("book_name")));
                            Utils.SetText((TextView) findViewById(R.id.author),"作者："+bookDetail.get("zzxx"));

                            // The server's image path is appended to a fixed host prefix, and a
                            // failed load shows the moren drawable.
                            Glide.with(context).load("http://203.0.113.10/"+bookDetail.get("imgpath")).error(R.drawable.moren).into((ImageView) findViewById(R.id.img));
                            // For example, book_score 4.5 and evaluatenum 12 produce the text "4.5
                            // 分（12人评）".
                            Utils.SetText((TextView) findViewById(R.id.bookRatingDes),bookDetail.get("book_score")+" 分（"+bookDetail.get("evaluatenum")+"人评）");

                            Utils.SetText((TextView) findViewById(R.id.des),String.valueOf(bookDetail.get("nrjj")));

                            try {
                                // is_keep is parsed as an int, and any value above zero counts as
                                // collected. A missing value becomes "null", fails to parse, and
                                // leaves isKeep and the label unchanged.
                                if (Integer.parseInt(String.valueOf(bookDetail.get("is_keep")))>0) {
                                    isKeep=true;
                                    ((TextView)findViewById(R.id.collectionState)).setText("已收藏");
                                    ((ImageView)findViewById(R.id.collectionIcon)).setImageResource(R.drawable.shoucang1);
                                } else {
                                    isKeep=false;
                                    ((TextView)findViewById(R.id.collectionState)).setText("未收藏");
                                    ((ImageView)findViewById(R.id.collectionIcon)).setImageResource(R.drawable.shoucang2);
                                }
                            } catch (NumberFormatException e) {e.printStackTrace();}

                            try {
                                // Only a value above zero changes the button. A zero or unparsable
                                // value leaves its text, enabled state and listener as they were.
                                if (Integer.parseInt(String.valueOf(bookDetail.get("is_appointment")))>0) {
                                    makeAnAppointment.setText("已预约");
                                    makeAnAppointment.setEnabled(false);
                                    makeAnAppointment.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Snackbar.make(toolbar,"已预约",Snackbar.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (NumberFormatException e) {e.printStackTrace();}

                            try {
                                // book_score drives both the text above and this bar; an
                                // unparsable score leaves the bar at its previous rating.
                                bookRating.setRating(Float.parseFloat(String.valueOf(bookDetail.get("book_score"))));
                            } catch (NumberFormatException e) {e.printStackTrace();}


                            List<HashMap<String,Object>> bookComment = JSON.getResultList(String.valueOf(m.get("bookComment")));
                            // A new adapter replaces the old one on each load, so the list shows
                            // only the latest comments.
                            adapter = new BookCommentAdapter(context,bookComment);
                            BookDetailActivity.this.comments.setAdapter(adapter);

                            bookSite = JSON.getResultList(String.valueOf(m.get("bookSite")));
                            try {
                                // A non-empty bookSite swaps in a listener that only shows a
                                // notice. This runs after the is_appointment check, so when both
                                // apply this listener is the one that stays.
                                if (bookSite!=null&&bookSite.size()>0) {
                                    makeAnAppointment.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Snackbar.make(toolbar,"在柜书籍不可预约",Snackbar.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                        }



                    } else {
                        // The server's message is shown with a prefix, and the views keep whatever
                        // the last successful load set.
                        Snackbar.make(toolbar,"请求错误："+dMap.get("message"),Snackbar.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                // Clearing the spinner here instead of in onResult stops it even when the code
                // check fails or parsing throws.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });

    }


    /**
     * Request Get keep collection.
     */
    public void RequestCheckCollection() {
        // Fetches the user's collection list and logs the current book_id once for each entry
        // returned; nothing on screen changes.
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/getKeep");
        requestParams.addParameter("user_id",Utils.getUserID(context));
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                // The data field is turned back into a string and parsed as a list of maps.
                List<HashMap<String,Object>> dList = JSON.getResultList(String.valueOf(JSON.getResultMap(result).get("data")));
                for (HashMap<String,Object> m : dList) {
                    Log.d("Request-X", "onResult: Current BookId："+book_id);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }


    public void RequestKeep() {
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/insertKeep");
        // Collect and uncollect send the same user_id and book_id pair to different endpoints;
        // only their success branches change isKeep.
        requestParams.addParameter("user_id",Utils.getUserID(context));
        requestParams.addParameter("book_id",book_id);
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String,Object> data = JSON.getResultMap(result);
                if (String.valueOf(data.get("code")).contains("200")) {
                    Snackbar.make(toolbar,String.valueOf(data.get("message")),Snackbar.LENGTH_SHORT).show();
                    // InitData reloads from the server asynchronously. The flag and label are also
                    // set right away so the new state shows before that reload answers.
                    InitData();
                    isKeep = true;
                    ((TextView)findViewById(R.id.collectionState)).setText("已收藏");
                    ((ImageView)findViewById(R.id.collectionIcon)).setImageResource(R.drawable.shoucang1);
                } else {
                    // On failure isKeep and the label stay as they were, so the next tap sends the
                    // same request again.
                    Snackbar.make(toolbar,String.valueOf(data.get("message")),Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    public void RequestUnKeep() {
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/deleteKeep");
        requestParams.addParameter("user_id",Utils.getUserID(context));
        requestParams.addParameter("book_id",book_id);
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String,Object> data = JSON.getResultMap(result);
                if (String.valueOf(data.get("code")).contains("200")) {
                    Snackbar.make(toolbar,String.valueOf(data.get("message")),Snackbar.LENGTH_SHORT).show();
                    // Same order as in RequestKeep: the reload starts, and the flag and label flip
                    // at once without waiting for it.
                    InitData();
                    isKeep = false;
                    ((TextView)findViewById(R.id.collectionState)).setText("未收藏");
                    ((ImageView)findViewById(R.id.collectionIcon)).setImageResource(R.drawable.shoucang2);
                } else {
                    Snackbar.make(toolbar,String.valueOf(data.get("message")),Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Shows a loading HUD, sends a request with no parameters to the zddh endpoint, and hides the
     * HUD in onFinished; the response body is not read.
     */
    public void RequestZDDH() {
        SVProgressHUD svProgressHUD = new SVProgressHUD(context);
        //设置提示
        svProgressHUD.showWithStatus("加载中......");
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/zddh");
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {

            }

            @Override
            public void onFinished() {
                // The null check and the isShowing guard let dismiss run only while the HUD is
                // still up.
                if (svProgressHUD!=null)
                if (svProgressHUD.isShowing()){
                    svProgressHUD.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }
}
