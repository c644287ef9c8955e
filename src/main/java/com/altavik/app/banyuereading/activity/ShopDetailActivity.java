/*
 * Shows one book in three switchable fragments (goods, detail, comments) and handles buying,
 * favouriting and adding to the cart for it. The current book id, favourite state, cart count and
 * the favourite and cart-count views are held in static fields, so static setKeep and setCarNum
 * can update the screen without an instance. The latest instance to run initParams or onResume
 * claims those fields. Tab clicks go through ChangeSelection, which recolours the tab labels and
 * calls CommitShopFragments to add the chosen fragment on first use, show it otherwise and hide
 * the others. Favourite and cart requests update the statics only when the reply code contains
 * "200".
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.fragment.ShopCoomentFragment;
import com.altavik.app.banyuereading.fragment.ShopDetailFragment;
import com.altavik.app.banyuereading.fragment.ShopGoodFragment;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * The instance that last claimed the static fields. onResume compares against it to see
	 * whether another detail screen has taken them over.
	 */
	public static ShopDetailActivity shopDetailActivity;
	public static String book_id = null;
	/**
	 * "1" means favourited and "0" means not. The starting "-1" means unknown, and a click on the
	 * favourite area then does nothing until setKeep runs.
	 */
	public static String is_keep = "-1";
	/**
	 * Local count shown in the cart badge. addToCar refuses to send a request once it reaches 99.
	 */
	public static int shopCartCount = 0;

	private TextView goodArea, detailArea, commentArea;
	private TextView buy, add;
	private ImageView back;
	private LinearLayout keepAere;
	/**
	 * Static so that setKeep and setCarNum can reach them. They point at the views of whichever
	 * instance assigned them last.
	 */
	private static ImageView keepImg;
	private static TextView keepText;
	private RelativeLayout gwcAere;
	private static TextView carNum;

	private ShopGoodFragment shopGoodFragment = null;
	private ShopDetailFragment shopDetailFragment = null;
	private ShopCoomentFragment shopCoomentFragment = null;

	@Override
	protected void setLayout()
	{
		setContentView(R.layout.activity_shop_detail);
	}

	@Override
	public void initParams(Bundle params)
	{
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			steepStatusBar(false);
		}
		shopDetailActivity = this;
		// params must be non-null, since getString is called on it directly. A missing book_id
		// leads to a finish() request.
		book_id = params.getString("book_id");
		if (book_id == null)
		{
			finish();
		}
	}

	@Override
	public void initView()
	{
		goodArea = findViewById(R.id.text_good);
		detailArea = findViewById(R.id.text_detail);
		commentArea = findViewById(R.id.text_comment);
		buy = findViewById(R.id.shop_detail_buy);
		add = findViewById(R.id.shop_detail_add);
		back = findViewById(R.id.button_backward);
		keepAere = findViewById(R.id.shop_detail_keepAere);
		keepImg = findViewById(R.id.shop_detail_keepImg);
		keepText = findViewById(R.id.shop_detail_keepText);
		gwcAere = findViewById(R.id.shop_detail_gwcAere);
		carNum = findViewById(R.id.shop_detail_carNum);

		// Creates and adds the goods fragment. The following call then finds it added and visible,
		// so it changes nothing.
		ChangeSelection(0);//默认第一页
		CommitShopFragments(0);//默认第一页

		goodArea.setOnClickListener(this);
		detailArea.setOnClickListener(this);
		commentArea.setOnClickListener(this);
		buy.setOnClickListener(this);
		add.setOnClickListener(this);
		back.setOnClickListener(this);
		keepAere.setOnClickListener(this);
		gwcAere.setOnClickListener(this);
	}

	@Override
	public void initData()
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (shopDetailActivity != this) // 从另一件商品的详情返回：换回本页的商品、视图和收藏状态
		{
			shopDetailActivity = this;
			// Re-reads the id from this activity's own intent and re-points the static views at
			// this screen. It then reloads the goods fragment, which initView created.
			book_id = getIntent().getStringExtra("book_id");
			keepImg = findViewById(R.id.shop_detail_keepImg);
			keepText = findViewById(R.id.shop_detail_keepText);
			carNum = findViewById(R.id.shop_detail_carNum);
			shopGoodFragment.InitData();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.text_good:
				ChangeSelection(0);
				break;
			case R.id.text_detail:
				ChangeSelection(1);
				break;
			case R.id.text_comment:
				ChangeSelection(2);
				break;
			case R.id.button_backward:
				finish();
				break;
			case R.id.shop_detail_buy:
				// Buying opens the order check screen for this single book with type "book".
				// Nothing here changes the cart.
				Intent intent = new Intent(this, ShopCheckOrderActivity.class);
				intent.putExtra("type", "book");
				intent.putExtra("book_id", book_id);
				startActivity(intent);
				break;
			case R.id.shop_detail_add:
				addToCar();
				break;
			case R.id.shop_detail_keepAere:
				// Picks the request from the current state. A successful reply flips is_keep
				// through setKeep, so the next click sends the opposite request.
				if ("1".equals(is_keep))
				{
					cansulKeep();
				}
				else if ("0".equals(is_keep))
				{
					keep();
				}
				break;
			case R.id.shop_detail_gwcAere:
				Intent intent2 = new Intent(this, ShopCarActivity.class);
				intent2.putExtra("type", "nomer");
				startActivity(intent2);
				break;
		}
	}

	//取消收藏
	private void cansulKeep()
	{
		OkHttpUtils
				.post()
				.url("http://203.0.113.1/app/unKeep")
				.addParams("user_id", Utils.getUserID(this))
				.addParams("book_id", book_id)
				.build()
				.execute(new StringCallback()
				{
					@Override
					public void onError(Call call, Exception e, int id)
					{
						showToast(e.getMessage());
					}

					@Override
					public void onResponse(String response, int id)
					{
						HashMap<String, Object> dMap = JSON.getResultMap(response);
						if (String.valueOf(dMap.get("code")).contains("200"))
						{
							setKeep(false);
						}
						else
						{
							showToast(String.valueOf(dMap.get("message"))); // 返回消息
						}
					}
				});
	}

	//收藏
	private void keep()
	{
		OkHttpUtils
				.post()
				.url("http://203.0.113.1/app/addKeep")
				.addParams("user_id", Utils.getUserID(this))
				.addParams("book_id", book_id)
				.build()
				.execute(new StringCallback()
				{
					@Override
					public void onError(Call call, Exception e, int id)
					{
						showToast(e.getMessage());
					}

					@Override
					public void onResponse(String response, int id)
					{
						HashMap<String, Object> dMap = JSON.getResultMap(response);
						if (String.valueOf(dMap.get("code")).contains("200"))
						{
							setKeep(true);
						}
						else
						{
							showToast(String.valueOf(dMap.get("message"))); // 返回消息
						}
					}
				});
	}

	//加入购物车
	private void addToCar()
	{
		// Checked against the local count only, so the server is not asked once the badge shows 99
		// or more.
		if (shopCartCount >= 99)
		{
			showToast("购物车已满");
		}
		else
		{
			OkHttpUtils
					.post()
					.url("http://203.0.113.1/app/addShopCart")
					.addParams("user_id", Utils.getUserID(this))
					.addParams("book_id", book_id)
					.build()
					.execute(new StringCallback()
					{
						@Override
						public void onError(Call call, Exception e, int id)
						{
							showToast(e.getMessage());
						}

						@Override
						public void onResponse(String response, int id)
						{
							HashMap<String, Object> dMap = JSON.getResultMap(response);
							if (String.valueOf(dMap.get("code")).contains("200"))
							{
								// Counts up locally instead of reading the cart back, so a badge
								// of 4 becomes 5.
								setCarNum(shopCartCount + 1);
								showToast(String.valueOf(dMap.get("message"))); // 返回消息

							}
							else
							{
								showToast(String.valueOf(dMap.get("message"))); // 返回消息
							}
						}
					});
		}
	}

	/**
	 * Position 0, 1 or 2 selects goods, detail or comments. The chosen label gets 0xfffc3436 and
	 * the other two get 0xff333333. Any other value leaves the colours alone, and
	 * CommitShopFragments then does nothing.
	 */
	public void ChangeSelection(int position)
	{
		switch (position)
		{
			case 0:
				goodArea.setTextColor(0xfffc3436);
				detailArea.setTextColor(0xff333333);
				commentArea.setTextColor(0xff333333);
				break;
			case 1:
				goodArea.setTextColor(0xff333333);
				detailArea.setTextColor(0xfffc3436);
				commentArea.setTextColor(0xff333333);
				break;
			case 2:
				goodArea.setTextColor(0xff333333);
				detailArea.setTextColor(0xff333333);
				commentArea.setTextColor(0xfffc3436);
				break;
		}
		CommitShopFragments(position);
	}

	/**
	 * 三个页面转换的fragment的选择方法
	 *
	 * @param position
	 */
	public void CommitShopFragments(int position)
	{
		// Fragments are created lazily and kept, so switching tabs hides them rather than removing
		// them. commitNow applies each transaction at once, which lets the isAdded and isHidden
		// checks that follow see the new state.
		switch (position)
		{
			case 0:
				if (shopGoodFragment == null)
				{
					shopGoodFragment = new ShopGoodFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.BaseContainer, shopGoodFragment).commitNow();
				}
				else
				{
					if (shopGoodFragment.isAdded() && shopGoodFragment.isHidden())
					{
						getSupportFragmentManager().beginTransaction().show(shopGoodFragment).commitNow();
						// Re-showing the goods or detail fragment reloads its data through
						// InitData. The comment fragment is shown again without a reload.
						shopGoodFragment.InitData();
					}
				}
				// Only fragments that exist, are added and are visible get hidden, so a tab never
				// opened is skipped.
				if (shopDetailFragment != null && shopDetailFragment.isAdded() && !shopDetailFragment.isHidden())
				{
					getSupportFragmentManager().beginTransaction().hide(shopDetailFragment).commitNow();
				}
				if (shopCoomentFragment != null && shopCoomentFragment.isAdded() && !shopCoomentFragment.isHidden())
				{
					getSupportFragmentManager().beginTransaction().hide(shopCoomentFragment).commitNow();
				}
				break;
			case 1:
				if (shopDetailFragment == null)
				{
					shopDetailFragment = new ShopDetailFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.BaseContainer, shopDetailFragment).commitNow();
				}
				else
				{
					if (shopDetailFragment.isAdded() && shopDetailFragment.isHidden())
					{
						getSupportFragmentManager().beginTransaction().show(shopDetailFragment).commitNow();
						shopDetailFragment.InitData();
					}
				}
				if (shopGoodFragment != null && shopGoodFragment.isAdded() && !shopGoodFragment.isHidden())
				{
					getSupportFragmentManager().beginTransaction().hide(shopGoodFragment).commitNow();
				}
				if (shopCoomentFragment != null && shopCoomentFragment.isAdded() && !shopCoomentFragment.isHidden())
				{
					getSupportFragmentManager().beginTransaction().hide(shopCoomentFragment).commitNow();
				}
				break;
			case 2:
				if (shopCoomentFragment == null)
				{
					shopCoomentFragment = new ShopCoomentFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.BaseContainer, shopCoomentFragment).commitNow();
				}
				else
				{
					if (shopCoomentFragment.isAdded() && shopCoomentFragment.isHidden())
					{
						getSupportFragmentManager().beginTransaction().show(shopCoomentFragment).commitNow();
					}
				}
				if (shopGoodFragment != null && shopGoodFragment.isAdded() && !shopGoodFragment.isHidden())
				{
					getSupportFragmentManager().beginTransaction().hide(shopGoodFragment).commitNow();
				}
				if (shopDetailFragment != null && shopDetailFragment.isAdded() && !shopDetailFragment.isHidden())
				{
					getSupportFragmentManager().beginTransaction().hide(shopDetailFragment).commitNow();
				}
				break;
		}
	}

	/**
	 * Needs initView to have assigned keepImg and keepText before it is called.
	 */
	public static void setKeep(boolean b)
	{
		if (b)
		{
			is_keep = "1";
			keepImg.setImageResource(R.drawable.scc2);
			keepText.setText("已收藏");
		}
		else
		{
			is_keep = "0";
			keepImg.setImageResource(R.drawable.scc);
			keepText.setText("未收藏");
		}
	}

	public static void setCarNum(int count)
	{
		shopCartCount = count;
		if (carNum != null) // 未打开商品详情时，购物车页面也会调用
			carNum.setText("" + shopCartCount);
	}

}
