/*
 * Binds a list of appointment rows, each a string-keyed map, to appointment_item views, showing
 * the book name, the site name and a status label. Each bind stores the row position as the item
 * view's tag. The click listener, installed once per view holder, reads that tag back and passes
 * it with the clicked view to whatever OnItemClickListener is registered when the click happens,
 * so the listener may be set before or after rows appear.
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

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.AppointmentViewHolder> {

    Context context;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's own list and
     * getItemCount follows its current size.
     */
    List<HashMap<String, Object>> list = new ArrayList<>();

    public AppointmentAdapter(Context context, List<HashMap<String, Object>> list) {

        this.context = context;
        this.list = list;
    }

    @Override
    public AppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AppointmentViewHolder(LayoutInflater.from(context).inflate(R.layout.appointment_item, null));
    }

    @Override
    public void onBindViewHolder(AppointmentViewHolder holder, int position) {

        HashMap<String, Object> data = list.get(position);

        holder.view.setTag(position);
        // Values pass through String.valueOf, so a missing key is shown as the text null instead
        // of throwing.
        holder.name.setText(String.valueOf(data.get("book_name")));
        holder.time.setText(String.valueOf(data.get("site_name")));
        // The state is compared as text, so a numeric 1 and the string "1" both pick case 1. Codes
        // 0 to 3 each get their own label. Any other value, including a missing state that becomes
        // "null", falls to default and shows the same label as 2.
        switch (String.valueOf(data.get("state"))){

            case "0":

                holder.state.setText("待处理");

                break;

            case "1":

                holder.state.setText("处理中");

                break;

            case "2":

                holder.state.setText("运输中");

                break;

            case "3":

                holder.state.setText("已到柜");

                break;

            default:

                holder.state.setText("运输中");

                break;
        }
    }








    public void setOnItemClickListener(OnItemClickListener onItemClickListener){

        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Read on each click, not captured at bind time, so replacing it affects rows already on
     * screen.
     */
    OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener{

        void onItemClick(View view, int position);
    }






    @Override
    public int getItemCount() {
        return list.size();
    }

    class AppointmentViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView name;
        TextView time;
        TextView state;

        public AppointmentViewHolder(View itemView) {

            super(itemView);

            view = itemView;
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            state = itemView.findViewById(R.id.state);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mOnItemClickListener != null){

                        // The tag is the Integer written by the latest onBindViewHolder for this
                        // view, so a recycled view reports the row it shows now.
                        mOnItemClickListener.onItemClick(v, (int)v.getTag());
                    }
                }
            });
        }
    }

}
