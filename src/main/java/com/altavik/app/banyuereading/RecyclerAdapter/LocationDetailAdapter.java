/*
 * Lists sites as RecyclerView rows, each with a name, a type, an address and two map actions,
 * filled from one map in the list. onBindViewHolder fills the texts and attaches four click
 * handlers that all go through one OnLocationMapClickListener set by
 * setOnLocationMapClickListener. Taps on the name or address pass the site id and name to
 * onGoSiteClick. Taps on location_map and toHear parse the row's "coordinate" string into a Baidu
 * LatLng and pass it to onLocationMapClick or onToHearClick. Each handler checks for a listener
 * first, so taps do nothing before one is set.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationDetailAdapter extends RecyclerView.Adapter<LocationDetailAdapter.LocationDetailViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    Context context;

    //定义子项点击事件接口,注意在onBindViewHolder中写点击事件，
    public interface OnLocationMapClickListener{
        //注意参数类型，这里还是用函数参数
        void onLocationMapClick(int position,final LatLng latLng);
        /**
         * All three callbacks receive the position captured at binding time. The two map callbacks
         * get a LatLng that has already been parsed from the row.
         */
        void onToHearClick(int position, final LatLng latLng);
        void onGoSiteClick(int position, String site_id, String site_name);
    }
    //定义接口对象
    OnLocationMapClickListener onLocationMapClickListener;

    //构造函数
    public LocationDetailAdapter(Context context, List<HashMap<String,Object>> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public LocationDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //解析布局文件
        return new LocationDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.location_details_item,null));
    }

    @Override
    public void onBindViewHolder(LocationDetailViewHolder holder, final int position) {
        // The name label joins site_name and site_type with a fixed 柜 suffix in parentheses. For
        // example, site_name "A" and site_type "2" show "A( 2 柜 )". Concatenation turns a missing
        // key into "null".
        final HashMap<String,Object> locationDetailItem = list.get(position);
        //给Holder内的控件赋值
        holder.name.setText(locationDetailItem.get("site_name") + "( " + locationDetailItem.get("site_type") + " 柜 )");
        holder.address.setText(String.valueOf(locationDetailItem.get("site_address")));
        //前往站点
        holder.address.setOnClickListener((View view) -> {
            //保证接口对象不为空
            if(onLocationMapClickListener != null){
                // Both values pass through String.valueOf, so the listener always gets non-null
                // strings, with "null" for a missing key.
                onLocationMapClickListener.onGoSiteClick(position,String.valueOf(locationDetailItem.get("site_id")),String.valueOf(locationDetailItem.get("site_name")));
            }
        });

        //前往站点
        holder.name.setOnClickListener((View view) -> {
            //保证接口对象不为空
            if(onLocationMapClickListener != null){
                // The name and the address lead to the same callback with the same arguments.
                onLocationMapClickListener.onGoSiteClick(position,String.valueOf(locationDetailItem.get("site_id")),String.valueOf(locationDetailItem.get("site_name")));
            }
        });

        //前往显示站点位置的地图
        holder.locationMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //保证接口对象不为空
                if(onLocationMapClickListener != null){
                    //注意解析经纬度字符串，格式为"经度,纬度"
                    String [] latdata = String.valueOf(locationDetailItem.get("coordinate")).split(",");
                    // Parsing happens at click time, so the coordinate string must hold two
                    // numbers separated by a comma when the view is tapped. It is stored longitude
                    // first, while LatLng takes latitude first, hence index 1 before index 0. For
                    // example, "116.40,39.90" gives LatLng(39.90, 116.40).
                    onLocationMapClickListener.onLocationMapClick(position,new LatLng(Double.parseDouble(latdata[1]),Double.parseDouble(latdata[0])));
                }
            }
        });

        holder.toHear.setOnClickListener((View view) -> {
            //保证接口对象不为空
            if(onLocationMapClickListener != null){
                //注意解析经纬度字符串，格式为"经度,纬度"
                String [] latdata = String.valueOf(locationDetailItem.get("coordinate")).split(",");
                // Uses the same parsing as the map click, so both callbacks get identical
                // coordinates for a given row.
                onLocationMapClickListener.onToHearClick(position,new LatLng(Double.parseDouble(latdata[1]),Double.parseDouble(latdata[0])));
            }
        });
    }

    //设置点击事件
    public void setOnLocationMapClickListener(OnLocationMapClickListener onLocationMapClickListener){
        this.onLocationMapClickListener = onLocationMapClickListener;
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    class LocationDetailViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        TextView address;
        /**
         * A LinearLayout, so taps anywhere in that block reach the map click handler.
         */
        LinearLayout locationMap;
        TextView toHear;

        public LocationDetailViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
            locationMap = itemView.findViewById(R.id.location_map);
            toHear = itemView.findViewById(R.id.toHear);
        }
    }
}
