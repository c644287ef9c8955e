/*
 * Shows the current user's own comments as a paged, pull-to-refresh list and lets a row be deleted
 * on the server. PAGE_NUM is the shared cursor: initData loads page 1, pull-to-refresh resets it
 * to 1 and clears the list, and the adapter's load-more callback advances it before getData runs
 * again. getData appends each page and tells the adapter whether more can follow, while
 * deleteComment removes a row only after the server confirms. Both requests turn on the refresh
 * spinner and turn it off again in each callback path.
 */
package com.altavik.app.banyuereading.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.ShopCommentListAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

//评价列表
public class ShopCommentListActivity extends BaseActivity
{

	private RecyclerView comments;
	private RecyclerView.LayoutManager layoutManager;

	private ShopCommentListAdapter adapter;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * 1-based page cursor. The callbacks in getData step it back after a failed page above 1, so
	 * the next load-more asks for that same page again.
	 */
	private int PAGE_NUM = 1;
	/**
	 * Page size sent to the server and also the end-of-list test: a page shorter than this means
	 * no more pages follow.
	 */
	private int PAGE_SIZE = 10;

	@Override
	protected void setLayout()
	{
		setContentView(R.layout.activity_shop_comment_list);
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
		((TextView) findViewById(R.id.text_title)).setText("评价");

	}

	@Override
	public void initView()
	{
		comments = this.findViewById(R.id.suggestion);

		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				PAGE_NUM = 1;
				// Clearing before the reload keeps page 1 from being appended to the rows already
				// shown.
				adapter.setNewData(null);
				getData();
			}
		});

		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		comments.setLayoutManager(layoutManager);

		adapter = new ShopCommentListAdapter(this, null);

		adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
		{
			@Override
			public void onLoadMoreRequested()
			{
				PAGE_NUM++;
				getData();
			}
		});

		// Any child click the adapter reports is treated as a delete request for that row.
		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
		{
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
			{
				deleteComment(position);
			}
		});

		bindAdapter(comments, adapter);
	}

	@Override
	public void initData()
	{
		getData();
	}

	/**
	 * Needs initView to have run first, since it uses swipeRefreshLayout and adapter.
	 */
	private void getData()
	{
		if (!swipeRefreshLayout.isRefreshing())
		{
			swipeRefreshLayout.setRefreshing(true);
		}
		OkHttpUtils
				.post()
				.url("http://203.0.113.1/app/myCommentList")
				.addParams("user_id", Utils.getUserID(this))
				.addParams("pageNum", PAGE_NUM + "")
				.addParams("pageSize", PAGE_SIZE + "")
				.build()
				.execute(new StringCallback()
				{
					@Override
					public void onError(Call call, Exception e, int id)
					{
						// Rolls back only load-more pages. For example, a failed page 3 sets
						// PAGE_NUM to 2 and marks the footer failed, so a retry requests page 3
						// again. A failed page 1 leaves the cursor as it is.
						if (PAGE_NUM > 1)
						{
							PAGE_NUM--;
							adapter.loadMoreFail();
						}
						if (swipeRefreshLayout.isRefreshing())
						{
							swipeRefreshLayout.setRefreshing(false);
						}
					}

					@Override
					public void onResponse(String response, int id)
					{
						HashMap<String, Object> dMap = JSON.getResultMap(response);
						// String.valueOf turns a missing code into "null", which fails this check
						// and falls through to the message branch.
						if (String.valueOf(dMap.get("code")).contains("200"))
						{
							List<HashMap<String, Object>> dList = JSON.list(dMap);
							adapter.addData(dList);
							// With PAGE_SIZE 10, a page of 7 rows ends paging. Exactly 10 rows
							// keeps paging open, and an empty next page then ends it.
							if (dList.size() < PAGE_SIZE)
							{
								adapter.loadMoreEnd();
							}
							else
							{
								adapter.loadMoreComplete();
							}
						}
						else
						{
							if (PAGE_NUM > 1)
							{
								PAGE_NUM--;
								adapter.loadMoreFail();
							}
							showToast(String.valueOf(dMap.get("message"))); // 返回消息
						}
						if (swipeRefreshLayout.isRefreshing())
						{
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				});
	}

	private void deleteComment(final int position)
	{
		// Keeps the row's map itself rather than the position, so the row can be found again after
		// the request returns.
		final HashMap<String, Object> data = adapter.getData().get(position);

		if (!swipeRefreshLayout.isRefreshing())
		{
			swipeRefreshLayout.setRefreshing(true);
		}
		OkHttpUtils
				.post()
				.url("http://203.0.113.1/app/deleteGoodsComment")
				.addParams("user_id", Utils.getUserID(this))
				.addParams("comment_id", String.valueOf(data.get("comment_id")))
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
							// HashMap equality compares contents, so a row with the same values
							// reloaded by a refresh also matches. If no such row remains, nothing
							// is removed.
							int at = adapter.getData().indexOf(data); // 删除期间列表可能已变
							if (at >= 0)
							{
								adapter.remove(at);
							}
							showToast(String.valueOf(dMap.get("message")));
						}
						else
						{
							showToast(String.valueOf(dMap.get("message")));
						}
						if (swipeRefreshLayout.isRefreshing())
						{
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				});
	}
}
