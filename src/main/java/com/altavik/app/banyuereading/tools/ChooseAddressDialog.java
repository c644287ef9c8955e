/*
 * The lists are wired up in onCreate. The indexes of the chosen province and city are kept in
 * fields so that each later tap can look up its names in the three parallel tables, and the header
 * shows the names picked so far.
 */
package com.altavik.app.banyuereading.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

/**
 * 选择省市区：依次点省、市、区，选定区后回调“省市区”全称（由调用者关闭）
 */
public class ChooseAddressDialog extends Dialog {
    private static final String[] PROVINCES = {"湖北省", "湖南省", "河南省"};
    private static final String[][] CITIES = {{"武汉市", "宜昌市", "襄阳市"}, {"长沙市", "岳阳市"}, {"郑州市", "信阳市"}};
    /**
     * CITIES[p] lists the cities of PROVINCES[p], and DISTRICTS[p][c] lists the districts of
     * CITIES[p][c]. The three tables must stay aligned in both order and length, or lookups will
     * pick the wrong name or go out of range.
     */
    private static final String[][][] DISTRICTS = {
            {{"江岸区", "江汉区", "硚口区", "汉阳区", "武昌区", "青山区", "洪山区", "东西湖区", "汉南区", "蔡甸区", "江夏区", "黄陂区", "新洲区"},
                    {"西陵区", "伍家岗区", "点军区", "猇亭区", "夷陵区"}, {"襄城区", "樊城区", "襄州区"}},
            {{"芙蓉区", "天心区", "岳麓区", "开福区", "雨花区", "望城区"}, {"岳阳楼区", "云溪区", "君山区"}},
            {{"中原区", "二七区", "金水区", "惠济区", "管城回族区"}, {"浉河区", "平桥区"}}};

    private OnCloseListener listener;
    private int province = -1;
    private int city = -1;
    private TextView chosen;
    private ListView cityList;
    private ListView districtList;

    public ChooseAddressDialog(Context context, OnCloseListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop_address);
        chosen = findViewById(R.id.address_dialog_chosen);
        ListView provinceList = findViewById(R.id.address_dialog_province);
        cityList = findViewById(R.id.address_dialog_city);
        districtList = findViewById(R.id.address_dialog_district);
        provinceList.setAdapter(list(PROVINCES));
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                province = position;
                // Choosing another province also empties the district list, so the old province's
                // districts can no longer be tapped with the new index.
                city = -1;
                chosen.setText(PROVINCES[province]);
                cityList.setAdapter(list(CITIES[province]));
                districtList.setAdapter(list(new String[0]));
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                city = position;
                // The city list only gets items after a province is tapped, so province is a valid
                // index here.
                chosen.setText(PROVINCES[province] + CITIES[province][city]);
                districtList.setAdapter(list(DISTRICTS[province][city]));
            }
        });
        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping 湖北省, then 武汉市, then the second district gives the indexes 0, 0 and 1 and
                // the string "湖北省武汉市江汉区".
                String str = PROVINCES[province] + CITIES[province][city] + DISTRICTS[province][city][position];
                chosen.setText(str);
                listener.onClick(ChooseAddressDialog.this, str);
            }
        });
    }

    private ArrayAdapter<String> list(String[] items) {
        return new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items);
    }

    public interface OnCloseListener {
        void onClick(ChooseAddressDialog dialog, String str);
    }
}
