/*
 * Renders orders flattened into three kinds of rows, picked by each map's "style": 1 is a header
 * with shop type and status, 2 is one book line, and 3 is a footer with total, carriage and action
 * buttons. The constructor maps each style to its layout, and convert switches on the same
 * numbers. Footer buttons are shown or hidden by the footer map's own "status" and "iscomment", so
 * those keys must be on footer maps too; getStatus supplies the header's status text.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopOrderListAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();

    Context context;

    public ShopOrderListAdapter(Context context, List data) {
        // No layout is passed here; layouts come from the delegate registered below, which must be
        // set before any row is created.
        super(data);
        this.list=data;
        this.context=context;

        // Style is read as text and then parsed, so 1 and "1" both work; a missing or non-numeric
        // style throws NumberFormatException.
        setMultiTypeDelegate(new MultiTypeDelegate<HashMap>(){
            @Override
            protected int getItemType(HashMap entity) {
//根据你的实体类来判断布局类型
                return Integer.valueOf(String.valueOf(entity.get("style")));
            }
        });
        // The ids 1 to 3 here must match the cases in convert.
        getMultiTypeDelegate()
                .registerItemType(1, R.layout.child_shop_order_list_title)
                .registerItemType(2, R.layout.child_shop_order_list_item)
                .registerItemType(3, R.layout.child_shop_order_list_bottom);
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        // The view type is the parsed style that the delegate returned for this row.
        switch (helper.getItemViewType()) {
            case 1:
//完成TextView的文字设置
                helper.setText(R.id.shop_order_item_shop, "1".equals(String.valueOf(item.get("type")))?"线上商城":"线下书柜");
                // For status "2" the header reads 交易成功; an unknown status gives an empty label.
                helper.setText(R.id.shop_order_item_state, getStatus(String.valueOf(item.get("status"))));
                break;

            case 2:
//完成ImageView的图片设置
                helper.setText(R.id.shop_order_item_name,String.valueOf(item.get("book_name")));
                helper.setText(R.id.shop_order_item_price,"¥ "+item.get("sell_price"));
                helper.setText(R.id.shop_order_item_num,"x"+item.get("count"));

                Glide.with(context).load("http://203.0.113.1/"+item.get("imgpath")).error(R.drawable.moren2).into((ImageView) helper.getView(R.id.shop_order_item_img));

                break;

            case 3:
                // For money 30 and carriage 5 this reads "合计：¥ 30  (运费：¥ 5)".
                helper.setText(R.id.shop_order_item_allprice,"合计：¥ "+item.get("money")+"  (运费：¥ "+item.get("carriage")+")");

                // All six buttons are registered on every bind; the visibility set below decides
                // which ones appear.
                helper.addOnClickListener(R.id.shop_order_item_pay);
                helper.addOnClickListener(R.id.shop_order_item_cancel);
                helper.addOnClickListener(R.id.shop_order_item_checkWulliu);
                helper.addOnClickListener(R.id.shop_order_item_sure);
                helper.addOnClickListener(R.id.shop_order_item_comment);
                helper.addOnClickListener(R.id.shop_order_item_delete);

                // setGone(id, true) shows a view and false hides it. Statuses other than 0, 1, 2
                // and -1 leave visibility as it was.
                switch (String.valueOf(item.get("status"))) {
                    // Unpaid: only pay and cancel are shown.
                    case "0":
                        helper.setGone(R.id.shop_order_item_pay,true);
                        helper.setGone(R.id.shop_order_item_cancel,true);
                        helper.setGone(R.id.shop_order_item_checkWulliu,false);
                        helper.setGone(R.id.shop_order_item_sure,false);
                        helper.setGone(R.id.shop_order_item_comment,false);
                        helper.setGone(R.id.shop_order_item_delete,false);
                        break;
                    // Paid: only shop_order_item_checkWulliu and shop_order_item_sure are shown.
                    case "1":
                        helper.setGone(R.id.shop_order_item_pay,false);
                        helper.setGone(R.id.shop_order_item_cancel,false);
                        helper.setGone(R.id.shop_order_item_checkWulliu,true);
                        helper.setGone(R.id.shop_order_item_sure,true);
                        helper.setGone(R.id.shop_order_item_comment,false);
                        helper.setGone(R.id.shop_order_item_delete,false);
                        break;
                    // Completed: comment and delete are shown, and the comment label depends on
                    // iscomment.
                    case "2":
                        helper.setGone(R.id.shop_order_item_pay,false);
                        helper.setGone(R.id.shop_order_item_cancel,false);
                        helper.setGone(R.id.shop_order_item_checkWulliu,false);
                        helper.setGone(R.id.shop_order_item_sure,false);

                        // Only iscomment "0" (or 0) gives 评价; anything else, a missing key
                        // included, gives 已评价.
                        if("0".equals(String.valueOf(item.get("iscomment"))))
                            helper.setText(R.id.shop_order_item_comment,"评价");
                        else
                            helper.setText(R.id.shop_order_item_comment,"已评价");
                        helper.setGone(R.id.shop_order_item_comment,true);
                        helper.setGone(R.id.shop_order_item_delete,true);
                        break;
                    // Closed: only delete is shown.
                    case "-1":
                        helper.setGone(R.id.shop_order_item_pay,false);
                        helper.setGone(R.id.shop_order_item_cancel,false);
                        helper.setGone(R.id.shop_order_item_checkWulliu,false);
                        helper.setGone(R.id.shop_order_item_sure,false);
                        helper.setGone(R.id.shop_order_item_comment,false);
                        helper.setGone(R.id.shop_order_item_delete,true);
                        break;
                }

                break;
        }
    }

    /**
     * Maps status codes "0", "1", "2" and "-1" to their labels; any other code, including "null"
     * for a missing key, yields the empty string.
     */
    private String getStatus(String status){
        String title="";
        switch (status) {
            case "0":
                title = "待付款";
                break;
            case "1":
                title = "已付款";
                break;
            case "2":
                title = "交易成功";
                break;
            case "-1":
                title = "交易关闭";
                break;
        }
        return title;
    }

}
