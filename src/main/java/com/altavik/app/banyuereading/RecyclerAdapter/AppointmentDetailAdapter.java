/*
 * Binds appointment progress entries to appointment_detail_item views, showing the date part of
 * each entry's creation time and its content text. Clicks follow the same path as the appointment
 * list: bind writes the position as the view tag, and a per-holder listener reads it back. It then
 * passes the position to the OnItemClickListener registered at click time.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppointmentDetailAdapter extends RecyclerView.Adapter<AppointmentDetailAdapter.AppointmentDetailViewHolder> {

    Context context;
    List<HashMap<String, Object>> list = new ArrayList<>();

    public AppointmentDetailAdapter(Context context, List<HashMap<String, Object>> list) {

        this.context = context;
        this.list = list;
    }

    @Override
    public AppointmentDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AppointmentDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.appointment_detail_item, null));
    }

    @Override
    public void onBindViewHolder(AppointmentDetailViewHolder holder, int position) {

        HashMap<String, Object> data = list.get(position);

        holder.view.setTag(position);
        // Keeps only the text before the first space: a value "a b" shows "a", and a value with no
        // space is shown whole. A missing create_time shows "null", because String.valueOf turns
        // the absent value into that text before split runs.
        holder.date.setText(String.valueOf(data.get("create_time")).split(" ")[0]);
        holder.state.setText(String.valueOf(data.get("content")));
    }








    public void setOnItemClickListener(OnItemClickListener onItemClickListener){

        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Null until setOnItemClickListener is called, and clicks are ignored while it is null. It is
     * looked up on every click, so setting it late still reaches existing holders.
     */
    OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener{

        void onItemClick(View view, int position);
    }






    @Override
    public int getItemCount() {
        return list.size();
    }

    class AppointmentDetailViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView date;
        TextView time;
        TextView state;

        public AppointmentDetailViewHolder(View itemView) {

            super(itemView);

            view = itemView;
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
            state = itemView.findViewById(R.id.state);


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
