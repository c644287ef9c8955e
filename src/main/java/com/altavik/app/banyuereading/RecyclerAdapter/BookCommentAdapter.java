/*
 * Binds comment rows to book_comment_item views: user name, comment text, creation time, an avatar
 * loaded with Glide from the server prefix plus head_img, and two counters. Each bind tags the
 * item view with its position, and a listener installed once per holder passes that tag on. It
 * goes to the OnItemClickListener registered when the tap occurs.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookCommentAdapter extends RecyclerView.Adapter<BookCommentAdapter.BookCommentViewHolder> {

    Context context;
    List<HashMap<String, Object>> list = new ArrayList<>();

    public BookCommentAdapter(Context context, List<HashMap<String, Object>> list) {

        this.context = context;
        this.list = list;
    }

    @Override
    public BookCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BookCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.book_comment_item, null));
    }

    @Override
    public void onBindViewHolder(BookCommentViewHolder holder, int position) {

        // Every field below is read from this map by key, and an absent key turns into the text
        // "null" through String.valueOf.
        HashMap<String, Object> data = list.get(position);

        holder.view.setTag(position);
        // Only an empty user_name gets the fixed placeholder label. A missing key is not empty but
        // becomes "null", so that text is shown instead.
        holder.name.setText(String.valueOf(data.get("user_name")).equals("") ? "未设置用户名" : String.valueOf(data.get("user_name"))); // 用户
        holder.content.setText(String.valueOf(data.get("content"))); // 评论
        // The time is shown exactly as stored. The avatar load that follows shows the touxiang
        // drawable when the request fails, which includes a missing head_img turning the URL's
        // last part into "null".
        holder.time.setText(String.valueOf(data.get("create_time"))); // 时间

        // 加载头像
        Glide
                .with(context)
                .load("http://203.0.113.1/"+data.get("head_img"))
                .error(R.drawable.touxiang)
                .into(holder.headIcon);

        // 点赞数
        holder.zanNumber.setText(String.valueOf(data.get("praisenum")));

        // 回复数
        holder.replyNumber.setText(String.valueOf(data.get("praisenum")));
    }








    public void setOnItemClickListener(OnItemClickListener onItemClickListener){

        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Looked up on each click, so replacing it through setOnItemClickListener takes effect for
     * rows already created.
     */
    OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener{

        void onItemClick(View view, int position);
    }






    @Override
    public int getItemCount() {
        return list.size();
    }

    class BookCommentViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView time;
        TextView content;
        ImageView headIcon;
        TextView zanNumber;
        TextView replyNumber;
        TextView name;

        public BookCommentViewHolder(View itemView) {

            super(itemView);

            // The root view carries both the position tag and the click listener, so a tap
            // anywhere on the item that no clickable child consumes reaches onItemClick.
            view = itemView;
            time = itemView.findViewById(R.id.time);
            content = itemView.findViewById(R.id.content);
            headIcon = itemView.findViewById(R.id.head);

            zanNumber = itemView.findViewById(R.id.zanNumber);

            replyNumber = itemView.findViewById(R.id.replyNumber);

            name = itemView.findViewById(R.id.name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mOnItemClickListener != null){

                        mOnItemClickListener.onItemClick(v, (int)v.getTag());
                    }
                }
            });
        }
    }

}
