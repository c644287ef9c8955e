/*
 * Loads the list of book categories from the server into a two-column grid and opens a category's
 * book list when a cell is tapped. initData calls init, which sets up the grid and the
 * pull-to-refresh listener and then runs the first getData. Each later refresh calls getData
 * again. Each successful reply builds a fresh adapter over the new list and replaces the old one,
 * so there is no paging or appending.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.BookClassifyAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

//图书分类
public class ShopGoodsClassifyActivity extends BaseActivity
{
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView classify;

	private RecyclerView.LayoutManager layoutManager;

	private BookClassifyAdapter bookClassifyAdapter;

	@Override
	protected void setLayout()
	{
		setContentView(R.layout.activity_shop_classify);
	}

	@Override
	public void initParams(Bundle params)
	{
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			steepStatusBar(false);
		}
		findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		((TextView) findViewById(R.id.text_title)).setText("图书分类");
	}

	@Override
	public void initView()
	{
		swipeRefreshLayout = this.findViewById(R.id.swipeRefreshLayout);
		classify = this.findViewById(R.id.suggestion);
	}

	@Override
	public void initData()
	{
		init();
	}

	/**
	 * Uses views found in initView, so initView must have run first.
	 */
	private void init()
	{
		layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
		classify.setLayoutManager(layoutManager);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				getData();
			}
		});
		getData();
	}

	private void getData()
	{
		// Turns the spinner on for the first load too, while a pull already sets it, hence the
		// check. Every callback path turns it off again.
		if (!swipeRefreshLayout.isRefreshing())
		{
			swipeRefreshLayout.setRefreshing(true);
		}
		OkHttpUtils
				.post()
				.url("http://203.0.113.1/app/shopBookClassList")
				.build()
				.execute(new StringCallback()
				{
					@Override
					public void onError(Call call, Exception e, int id)
					{
						if (swipeRefreshLayout.isRefreshing())
						{
							swipeRefreshLayout.setRefreshing(false);
						}
					}

					@Override
					public void onResponse(String response, int id)
					{
						HashMap<String, Object> dMap = JSON.getResultMap(response);
						if (String.valueOf(dMap.get("code")).contains("200"))
						{
							final List<HashMap<String, Object>> dList = JSON.list(dMap);
							// A new adapter per reply means refreshed data replaces the grid and
							// never adds to it.
							bookClassifyAdapter = new BookClassifyAdapter(ShopGoodsClassifyActivity.this, dList);

							bookClassifyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
							{
								@Override
								public void onItemClick(BaseQuickAdapter adapter, View view, int position)
								{
									// The listener reads from the same dList the adapter was built
									// on, so position indexes the list on screen. String.valueOf
									// passes "null" for a missing key.
									Intent intent = new Intent(ShopGoodsClassifyActivity.this, ShopClassifyActivity.class);
									intent.putExtra("bookclass_id", String.valueOf(dList.get(position).get("bookclass_id")));
									intent.putExtra("class_name", String.valueOf(dList.get(position).get("class_name")));
									startActivity(intent);
								}
							});

							classify.setAdapter(bookClassifyAdapter);
						}
						else
						{
							// On a failed code, any previous grid stays as it was.
							showToast(String.valueOf(dMap.get("message"))); // 返回消息
						}
						if (swipeRefreshLayout.isRefreshing())
						{
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				});
	}
}
