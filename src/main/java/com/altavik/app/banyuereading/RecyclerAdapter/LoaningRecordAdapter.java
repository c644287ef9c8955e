/*
 * Shows borrowing records as rows with a book name, a creation time and a loan state, each read
 * from one map in the list. onCreateViewHolder inflates the row layout, LoaningRecordViewHolder
 * finds its views, and onBindViewHolder fills the texts. No click handling is set up here.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoaningRecordAdapter extends RecyclerView.Adapter<LoaningRecordAdapter.LoaningRecordViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    Context context;

    //构造函数
    public LoaningRecordAdapter(Context context, List<HashMap<String,Object>> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public LoaningRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //解析布局文件
        return new LoaningRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.loaning_record_item,null));
    }

    @Override
    public void onBindViewHolder(LoaningRecordViewHolder holder, int position) {
        HashMap<String,Object> recordItem = list.get(position);

        //给各子项布局中的控件赋值
        holder.name.setText(String.valueOf(recordItem.get("book_name")));
        // create_time is shown exactly as stored, with no date formatting.
        holder.time.setText(String.valueOf(recordItem.get("create_time")));
        // Only a rent_state whose string form is exactly "0" shows 借阅中 (on loan). Any other value
        // shows 已归还 (returned), including a missing key, which String.valueOf turns into "null".
        // For example, Integer 0 and "0" both give 借阅中, while 1 or "00" give 已归还.
        if(String.valueOf(recordItem.get("rent_state")).equals("0")){
            holder.state.setText("借阅中");
        }else{
            holder.state.setText("已归还");
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class LoaningRecordViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        TextView time;
        TextView state;
        ImageView imageView;

        public LoaningRecordViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            state = itemView.findViewById(R.id.state);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
