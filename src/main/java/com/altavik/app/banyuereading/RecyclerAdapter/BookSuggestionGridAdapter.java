/*
 * Shows recommendation sections, each a titled row holding a horizontal list of books drawn by
 * BookSuggestionGridSubAdapter. The inType given at construction decides where a section's books
 * come from. With 0 they are parsed from the row's bookList field; with any other value, including
 * the default 1, they are requested from the server by recommendclass_id on every bind. Book taps,
 * the more controls and server error messages all go out through the one OnMoreClickListener,
 * which is read at click time and may be null.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class BookSuggestionGridAdapter extends RecyclerView.Adapter<BookSuggestionGridViewHolder> {

    Context context;
    List<HashMap<String, Object>> list = new ArrayList<>();
    /**
     * Only 0 is tested. Every other value selects the network path in onBindViewHolder.
     */
    int inType = 1;

    public BookSuggestionGridAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Passing 0 here makes rows use their embedded bookList; the two-argument constructor keeps
     * the default 1.
     */
    public BookSuggestionGridAdapter(Context context, List<HashMap<String, Object>> list, int inType) {
        this.context = context;
        this.list = list;
        this.inType = inType;
    }

    @Override
    public BookSuggestionGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BookSuggestionGridViewHolder(LayoutInflater.from(context).inflate(R.layout.child_book_suggestion_list_item, null));
    }

    @Override
    public void onBindViewHolder(BookSuggestionGridViewHolder holder, int position) {

        HashMap<String, Object> data = list.get(position);

        holder.title.setText(String.valueOf(data.get("class_name")));

        if(inType == 0){

            // bookList is held in the row as JSON text and parsed again on every bind.
            List<HashMap<String, Object>> bookList = JSON.getResultList(String.valueOf(data.get("bookList")));

            // adapter
            BookSuggestionGridSubAdapter bookSuggestionGridSubAdapter = new BookSuggestionGridSubAdapter(context, bookList);

            // 书籍 item 点击
            bookSuggestionGridSubAdapter.setOnSuggestionBookClickListener((bookPosition) -> {
                // The sub-adapter reports only the tapped book's index. This handler adds the
                // section position and the book_id read from the same parsed list, e.g. a tap on
                // the third book of section 1 sends 1, 2 and that book's id.
                if( onMoreClickListener!= null){
                    onMoreClickListener.onSuggestionBookClick(position, bookPosition, String.valueOf( bookList.get(bookPosition).get("book_id")));
                }
            }); // book 点击监听


            // RecyclerView 的adapter
            holder.subGrid.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // A new sub-adapter and layout manager are set on each bind, replacing whatever the
            // recycled holder showed for its previous section.
            holder.subGrid.setAdapter(bookSuggestionGridSubAdapter);


            // 跳到更多页面
            holder.moreIcon.setOnClickListener(v -> {

                if(onMoreClickListener != null){

                    // The icon sends recommendclass_id and a newly parsed list of the row's books.
                    onMoreClickListener.onMoreClick(position, String.valueOf( data.get("recommendclass_id")), JSON.getResultList(String.valueOf(data.get("bookList"))), String.valueOf(data.get("class_name")));
                }
            });
            holder.more.setOnClickListener(v -> {

                if(onMoreClickListener != null){

                    // The text link sends bookclass_id and the list already parsed for the
                    // sub-adapter.
                    onMoreClickListener.onMoreClick(position, String.valueOf( data.get("bookclass_id")), bookList, String.valueOf(data.get("class_name")));
                }
            });
        }else {

            // 请求
            RequestParams requestParams = new RequestParams("http://203.0.113.1/app/goodBookList");
            // The row's recommendclass_id is sent as text; a missing id goes out as "null".
            requestParams.addParameter("recommendclass_id", String.valueOf( data.get("recommendclass_id")));

            // A new Handler, created on the thread running the bind, is passed to RequestX with
            // these callbacks. Each bind in this mode, including a rebind while scrolling, issues
            // a fresh request.
            RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {

                @Override
                public void onResult(String result) {

                    // A holder rebound to another row meanwhile drops this answer: that row's own
                    // request fills it.
                    if (holder.getAdapterPosition() != position) {
                        return;
                    }

                    HashMap<String , Object> dMap = JSON.getResultMap(result);

                    // Success means the code's text contains "200". The section's books then come
                    // from JSON.list on the parsed response.
                    if(String.valueOf(dMap.get("code")).contains("200")){

                        List<HashMap<String, Object>> subList = JSON.list(dMap);

                        // adapter
                        BookSuggestionGridSubAdapter bookSuggestionGridSubAdapter = new BookSuggestionGridSubAdapter(context, subList);

                        // 书籍 item 点击
                        bookSuggestionGridSubAdapter.setOnSuggestionBookClickListener((bookPosition) -> {
                            if( onMoreClickListener!= null){
                                // Indexes subList, the same list the sub-adapter was built from,
                                // so bookPosition matches the book shown.
                                onMoreClickListener.onSuggestionBookClick(position, bookPosition, String.valueOf( subList.get(bookPosition).get("book_id")));
                            }
                        }); // book 点击监听


                        // RecyclerView 的adapter
                        holder.subGrid.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        // Set only once a successful response arrives, so the server's books
                        // appear after the request completes.
                        holder.subGrid.setAdapter(bookSuggestionGridSubAdapter);



                        // 跳到更多页面
                        holder.moreIcon.setOnClickListener(v -> {

                            if(onMoreClickListener != null){

                                // In this mode both more controls send recommendclass_id together
                                // with the server list.
                                onMoreClickListener.onMoreClick(position, String.valueOf( data.get("recommendclass_id")), subList, String.valueOf(data.get("class_name")));
                            }
                        });
                        holder.more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(onMoreClickListener != null){

                                    onMoreClickListener.onMoreClick(position, String.valueOf( data.get("recommendclass_id")), subList, String.valueOf(data.get("class_name")));
                                }
                            }
                        });
                    }else {

                        // 适配
                        List<HashMap<String, Object>> subList = new ArrayList<>();

                        // On failure the section shows one placeholder book whose name and author
                        // carry a no-data label. The placeholder has no book_id.
                        HashMap<String, Object> errorMap = new HashMap<>();
                        errorMap.put("book_name", "暂无数据");
                        errorMap.put("zzxx", "暂无数据");

                        subList.add(errorMap);



                        // adapter
                        BookSuggestionGridSubAdapter bookSuggestionGridSubAdapter = new BookSuggestionGridSubAdapter(context, subList);

                        // 点击时显示错误信息
                        bookSuggestionGridSubAdapter.setOnSuggestionBookClickListener((bookPosition) -> {
                            if( onMoreClickListener!= null){
                                // Taps on the placeholder pass the response's message field to
                                // onErrorSnackBarShow instead of reporting a book; a missing
                                // message arrives as "null".
                                onMoreClickListener.onErrorSnackBarShow(position, String.valueOf(dMap.get("message")));
                            }
                        }); // book 点击监听


                        // RecyclerView 的adapter
                        holder.subGrid.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        holder.subGrid.setAdapter(bookSuggestionGridSubAdapter);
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

                }
            });
        }
    }

























    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener){

        this.onMoreClickListener = onMoreClickListener;
    }

    /**
     * Null until setOnMoreClickListener is called; every click path checks it, so taps before then
     * are dropped.
     */
    OnMoreClickListener onMoreClickListener;

    /**
     * onMoreClick carries the section position, a class id, the section's book list and its title.
     * onSuggestionBookClick carries the section and book indices plus book_id. onErrorSnackBarShow
     * carries the section and the failure message.
     */
    public interface OnMoreClickListener{

        void onMoreClick(int position, String classId, List<HashMap<String, Object>> bookList, String title);
        void onSuggestionBookClick(int position, int bookPosition, String bookId);
        void onErrorSnackBarShow(int position, CharSequence message);
    }




    @Override
    public int getItemCount() {
        return list.size();
    }

}
