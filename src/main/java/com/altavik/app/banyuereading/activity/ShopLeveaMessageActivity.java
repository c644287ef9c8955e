/*
 * Lets the user type a message and submit it to the server from the title bar's more button. A
 * text watcher keeps a character counter up to date. sendFeedback trims the text, refuses empty
 * input, posts it with the user id and closes the screen only after the reply code contains "200".
 */
package com.altavik.app.banyuereading.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class ShopLeveaMessageActivity extends BaseActivity
{
	private EditText content;
	private TextView num;

	private int checked_id = 0;

	@Override
	protected void setLayout()
	{
		setContentView(R.layout.activity_shop_leave_message);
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
		findViewById(R.id.text_more).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendFeedback();
			}
		});
		((TextView) findViewById(R.id.text_title)).setText("留言");
	}

	@Override
	public void initView()
	{
		content = findViewById(R.id.shop_leave_message_edit);
		num = findViewById(R.id.shop_leave_message_num);

		content.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Shows the current length against 200, so 37 characters give "37/200". It only
				// displays the count.
				num.setText(s.length() + "/200");
			}
		});
	}

	@Override
	public void initData()
	{

	}

	private void sendFeedback()
	{
		// Trimming means input of only spaces counts as empty and is rejected before any request
		// is sent.
		String message = Utils.getText(content).toString().trim();
		if (message.length() < 1)
		{
			showToast("请输入留言内容");
			return;
		}
		OkHttpUtils
				.post()
				.url("http://203.0.113.1/app/leaveMessage")
				.addParams("user_id", Utils.getUserID(this))
				.addParams("message", message)
				.build()
				.execute(new StringCallback()
				{
					@Override
					public void onError(Call call, Exception e, int id)
					{
						// Network errors and non-200 replies both keep the screen and the typed
						// text, so the user can submit again.
						showToast("提交失败");
					}

					@Override
					public void onResponse(String response, int id)
					{
						HashMap<String, Object> dMap = JSON.getResultMap(response);
						if (String.valueOf(dMap.get("code")).contains("200"))
						{
							showToast("提交成功，感谢您的反馈！");
							ShopLeveaMessageActivity.this.finish();
						}
						else
						{
							showToast("提交失败");
						}
					}
				});
	}
}
