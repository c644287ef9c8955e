/*
 * Shows one book's details and its paged reviews. The book name and ISBN come from the launching
 * intent and are posted, with the user id and a page index, to a book-detail endpoint. The reply
 * fills a header view (cover, rating, description, favourite state, appointment button) and
 * appends that page's comments to the adapter. Pull-to-refresh, the adapter's load-more callback
 * and OK returns from the review and appointment screens all reset or advance PAGE_NUM and then
 * call getData. The isKeep and hasSite flags are set from replies and decide what the favourite
 * toggle and the location link do.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.BookCommentAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class BookDetailActivity extends BaseActivity {

    private TextView bookName,launchLocations,author,bookRatingDes,des,collectionState;
    private Button makeAnAppointment;
    private ImageView img,collectionIcon;
    private RatingBar bookRating;
    private RecyclerView comments;
    private RecyclerView.LayoutManager layoutManager;
    private BookCommentAdapter adapter;
    /**
     * The 1-based page index sent as pageNum. It is reset to 1 on pull-to-refresh and after a
     * review or appointment screen returns OK, load-more increments it, and a failed load-more
     * steps it back.
     */
    private int PAGE_NUM = 1;
    /**
     * Number of comments asked for per page; a reply with fewer comments than this is treated as
     * the last page.
     */
    private int PAGE_SIZE = 10;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout collectionArea;
    /**
     * Required: initParams closes the activity when the intent carries no "book_name" extra, while
     * book_isbn is read without any check.
     */
    private String book_name = null;
    private String book_isbn = null;
    private TextView writeBookReview;     // 撰写书评
    /**
     * Set from the reply's is_keep value and from each successful keep or unkeep reply; the
     * collection area's click handler reads it to choose which request to send.
     */
    private boolean isKeep = false;       // 是否收藏
    /**
     * Becomes true once any reply lists at least one entry in bookSite; nothing in this class sets
     * it back to false.
     */
    private boolean hasSite = false;      // 是否有 馆藏

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_book_detail);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText("书籍详情");

        // These extra keys must match what callers put in, as BookSuggestionActivity does when a
        // row is tapped.
        book_name = getIntent().getStringExtra("book_name");
        book_isbn = getIntent().getStringExtra("isbn");

        if(book_name == null) {
            finish();
        }
    }

    @Override
    public void initView() {
        // The header is inflated on its own and added to the adapter as its header view, so it
        // scrolls with the comments; the static bookDetailHeader in the activity layout is hidden.
        View view = View.inflate(this, R.layout.activity_book_detail_header, null);
        findViewById(R.id.bookDetailHeader).setVisibility(View.GONE);

        bookRating = view.findViewById(R.id.bookRating);
        collectionArea = view.findViewById(R.id.collectionArea);
        launchLocations = view.findViewById(R.id.launchLocations);
        bookName = view.findViewById(R.id.bookName);
        author = view.findViewById(R.id.author);
        img = view.findViewById(R.id.img);
        bookRatingDes = view.findViewById(R.id.bookRatingDes);
        des = view.findViewById(R.id.des);
        collectionState= view.findViewById(R.id.collectionState);
        collectionIcon = view.findViewById(R.id.collectionIcon);
        // Unlike the header widgets, these two buttons are looked up in the activity layout, so
        // they stay outside the scrolling list.
        makeAnAppointment = findViewById(R.id.makeAnAppointment);
        writeBookReview = findViewById(R.id.writeBookReview);
        writeBookReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 撰写书评
                Intent intent = new Intent(BookDetailActivity.this,WrightReviewActivity.class);
                intent.putExtra("book_name",book_name);
                intent.putExtra("isbn",book_isbn);
                // Request code 101 is matched in onActivityResult, where an OK result reloads the
                // screen from page 1.
                startActivityForResult(intent,101);
            }
        });

        // ===================== book comment =====================
        comments = findViewById(R.id.book_comment);
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        comments.setLayoutManager(layoutManager);

        // ===================== 加入收藏 =====================
        collectionArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isKeep starts false, so a tap before the first reply arrives sends a keep
                // request.
                if(isKeep) {
                    RequestUnKeep();
                }else {
                    RequestKeep();
                }
            }
        });
        // ===================== 获取位置 =====================
        launchLocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 位置
                if(hasSite) {
                    Intent intent = new Intent(BookDetailActivity.this,LocationDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("book_name",book_name);
                    bundle.putSerializable("isbn",book_isbn);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    showToast("该书籍全部借出，请尝试预约");
                }
            }
        });
        // ===================== swipeRefreshLayout =====================
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is cleared before page 1 is fetched, because getData appends
                // comments rather than replacing them.
                PAGE_NUM = 1;
                adapter.setNewData(null);
                getData();
            }
        });

        // ===================== 预约 =====================
        makeAnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookDetailActivity.this,AppointmentSiteSelectorActivity.class);
                intent.putExtra("book_name",book_name);
                intent.putExtra("isbn",book_isbn);
                // 231 is matched in onActivityResult; getData may later replace this listener when
                // the reply says the book is already reserved or out of stock.
                startActivityForResult(intent,231);
            }
        });
        // ===================== comment adapter =====================
        adapter = new BookCommentAdapter(this,null);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The counter is advanced before the request so getData asks for the next page;
                // onError steps it back if that request fails.
                PAGE_NUM ++;
                getData();
            }
        });
        bindAdapter(comments,adapter);
        // ===================== header =====================
        adapter.addHeaderView(view);
    }

    @Override
    public void initData() {
        // Needs initView to have run first, since getData uses swipeRefreshLayout and adapter.
        getData();
    }

    /**
     * On a reply whose code contains "200", it walks the returned list; for each element it
     * repaints the header from that element's bookDetail map, appends its bookComment list and
     * checks its bookSite list. Every page, not only the first, rewrites the header fields. The
     * refresh spinner doubles as the busy indicator: it is turned on before the request and off at
     * the end of both callbacks.
     */
    private void getData(){
        // During pull-to-refresh the spinner is already showing, so it is only switched on when
        // idle.
        if(!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils.post().url("http://203.0.113.1/app/newBookDetail")
                .addParams("book_name",book_name)
                .addParams("isbn",book_isbn)
                .addParams("user_id", Utils.getUserID(this))
                .addParams("pageNum",""+ PAGE_NUM)
                .addParams("pageSize",""+ PAGE_SIZE)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A page after the first failed: step back to it, and its load-more row asks again on a tap.
                if(PAGE_NUM > 1) {
                    PAGE_NUM --;
                    adapter.loadMoreFail();
                }
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String,Object> resultMap = JSON.getResultMap(response);
                try{
                    // The code check is a substring test on the value's string form. Any exception
                    // raised while reading the reply, a missing code included, is caught below, so
                    // a malformed reply only prints a stack trace.
                    if(resultMap.get("code").toString().contains("200")) {

                        List<HashMap<String,Object>> dList = JSON.list(resultMap);

                        for(HashMap<String,Object> m : dList) {

                            // Each element carries bookDetail, bookComment and bookSite as nested
                            // JSON, which is turned back into a string with String.valueOf and
                            // parsed again.
                            HashMap<String,Object> bookDetail = JSON.getResultMap(String.valueOf(m.get("bookDetail")));
                            // title
                            Utils.SetText(bookName,String.valueOf(bookDetail.get("book_name")));
                            // author
                            Utils.SetText(author ,"作者："+ bookDetail.get("zzxx"));
                            // 图片
                            Glide.with(BookDetailActivity.this)
                                    .load("http://203.0.113.1/" +bookDetail.get("imgpath"))
                                    .error(R.drawable.moren2)
                                    .into(img);
                            // 评分
                            Utils.SetText(bookRatingDes ,bookDetail.get("book_score") +" 分（"+ bookDetail.get("evaluatenum") +"人评）");
                            // 描述
                            Utils.SetText(des ,String.valueOf(bookDetail.get("nrjj")));

                            // 判断是否收藏
                            try {
                                // is_keep is read as an integer and any positive value means the
                                // book is kept; a non-numeric value throws NumberFormatException,
                                // which is caught and leaves isKeep and the header unchanged.
                                if(Integer.parseInt(String.valueOf(bookDetail.get("is_keep")))>0) {
                                    // 已收藏
                                    isKeep = true;
                                    collectionState.setText("已收藏");
                                    collectionIcon.setImageResource(R.drawable.shoucang1);
                                }else {
                                    // 未收藏
                                    isKeep = false;
                                    collectionState.setText("未收藏");
                                    collectionIcon.setImageResource(R.drawable.shoucang2);
                                }
                            }catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Only a positive is_appointment changes the button: it is
                                // disabled and its listener is swapped for a toast. A value of 0
                                // leaves the button as it was.
                                if(Integer.parseInt(String.valueOf(bookDetail.get("is_appointment")))>0) {
                                    makeAnAppointment.setText("已预约");
                                    makeAnAppointment.setEnabled(false);
                                    makeAnAppointment.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showToast("已预约");
                                        }
                                    });
                                }
                            }catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            try {
                                // book_score may be a decimal, e.g. "4.5" gives four and a half
                                // stars; a non-numeric score keeps the previous rating.
                                bookRating.setRating(Float.parseFloat(String.valueOf(bookDetail.get("book_score"))));
                            }catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // comment
                            List<HashMap<String,Object>> bookComment = JSON.getResultList(String.valueOf(m.get("bookComment")));
                            // Each page's comments are appended, so page 1 must start from an
                            // empty adapter, as the refresh listener and onActivityResult ensure.
                            adapter.addData(bookComment);

                            // With PAGE_SIZE 10, a page of 7 comments calls loadMoreEnd and no
                            // further pages are requested. A page of exactly 10 calls
                            // loadMoreComplete, so the next page is requested, and if that page is
                            // empty it ends paging.
                            if(bookComment.size() < PAGE_SIZE) {
                                adapter.loadMoreEnd();
                            }else {
                                adapter.loadMoreComplete();
                            }

                            // 库存
                            int isInStock = Integer.valueOf((String)bookDetail.get("is_instock"));
                            // Zero or negative stock swaps the appointment listener for a toast; a
                            // later reply showing stock does not bring the original listener back.
                            if(isInStock <= 0) {
                                makeAnAppointment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showToast("库存不足，无法预约");
                                    }
                                });
                            }

                            List<HashMap<String,Object>> bookSite = JSON.getResultList(String.valueOf(m.get("bookSite")));
                            // A null or empty bookSite list leaves hasSite unchanged rather than
                            // setting it to false.
                            if(bookSite != null && bookSite.size() > 0) {
                                hasSite = true;
                            }

                        }

                    }else {
                        // Any non-200 code only shows the server's message; the header and the
                        // list stay as they were.
                        showToast("请求错误："+ resultMap.get("message"));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // This is reached after success, after an error code and after a caught exception,
                // so the spinner stops once any reply has been handled.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    // ===================== KEEP =====================
    public void RequestKeep(){
        if(!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils.post().url("http://203.0.113.1/app/insertKeep")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("book_name",book_name)
                .addParams("isbn",book_isbn)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure only stops the spinner; isKeep is unchanged, so the next tap
                // sends the same request again.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String,Object> data = JSON.getResultMap(response);
                if(String.valueOf(data.get("code")).contains("200")) {
                    showToast(String.valueOf(data.get("message")));
                    isKeep = true;
                    collectionState.setText("已收藏");
                    collectionIcon.setImageResource(R.drawable.shoucang1);
                }else {
                    showToast(String.valueOf(data.get("message")));
                }
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
    // ===================== UN KEEP =====================
    public void RequestUnKeep(){
        if(!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils.post().url("http://203.0.113.1/app/deleteKeep")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("book_name",book_name)
                .addParams("isbn",book_isbn)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String,Object> data = JSON.getResultMap(response);
                if(String.valueOf(data.get("code")).contains("200")) {
                    showToast(String.valueOf(data.get("message")));
                    isKeep = false;
                    collectionState.setText("未收藏");
                    collectionIcon.setImageResource(R.drawable.shoucang2);
                }else {
                    showToast(String.valueOf(data.get("message")));
                }
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the review screen returns OK, the list is cleared and reloaded from page 1, and
        // the header is repainted from the fresh reply.
        if(requestCode == 101 && resultCode == RESULT_OK) {
            // 评论成功后再次刷新数据
            PAGE_NUM = 1;
            adapter.setNewData(null);
            getData();
        }
        // After a successful reservation, the reload repaints the header, and a positive
        // is_appointment in the new reply disables the appointment button.
        if(requestCode == 231 && resultCode == RESULT_OK) {
            showToast("预约成功");
            PAGE_NUM = 1;
            adapter.setNewData(null);
            getData();
        }
    }
}
