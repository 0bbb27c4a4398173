/*
 * Sends a private message: chechkForm rejects empty content, submmitForm calls "gog.sendMsg" from
 * the signed-in account to the user named in the "gogID" extra, and commitListener toasts success
 * and returns RESULT_OK when the server replies "1000".
 */
package com.zallaria.lamashe;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.object.Bbs_Article;
import com.zallaria.object.ReturnArrayJson;
import com.util.PreferencesUtil;
import com.util.ToolBox;
import com.util.http.HttpConnectionUtil;
import com.util.http.NetAsyncTask;

import java.util.HashMap;
import java.util.Map;

// 发送留言
public class Activity_SendMessage extends BaseTitleBarActivity implements
		View.OnClickListener {

	private EditText contentText;

	private Button submitButton;

	/**
	 * Returns false and toasts a hint when the content is empty; only then is no request made.
	 */
	private boolean chechkForm() {
		boolean result = false;
		if (ToolBox.isEmpty(contentText.getText().toString())) {
			ToolBox.showToast(mContext, getString(R.string.chechkform_content));
		} else {
			result = true;
		}

		return result;
	}

	private void submmitForm() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "gog.sendMsg");
		PreferencesUtil pu = new PreferencesUtil(mContext);
		map.put("gogID", pu.getAccount());
		map.put("content", contentText.getText().toString());
		// The recipient comes from the launching intent's "gogID" extra, while the sender's
		// "gogID" comes from the stored account.
		map.put("toGogID",getIntent().getStringExtra("gogID"));
		new NetAsyncTask(mContext, "http://api.service.example/app/api.asp", map, HttpConnectionUtil.HttpMethod.GET,
				commitListener, getString(R.string.dialog_connect_tip3))
				.execute("");
	}

	NetAsyncTask.NetRequestListener commitListener = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onError(String result) {

		}

		@Override
		public void onComplete(String result) {
			ToolBox.Log(TAG, result);
			try {
				// A malformed or null response falls into the catch and gets the same error toast
				// as a non-"1000" ReturnID; the screen stays open so the text can be resent.
				ReturnArrayJson<Bbs_Article> returnInfo = new Gson().fromJson(result, new TypeToken<ReturnArrayJson<Bbs_Article>>(){}.getType());
				if ("1000".equals(returnInfo.ReturnID)) {
					ToolBox.showToast(mContext, "留言发送成功.");
					setResult(RESULT_OK);
					finish();
				} else {
					ToolBox.showToast(mContext, getString(R.string.toast_error));
				}
			} catch (Exception e) {
				ToolBox.showToast(mContext, getString(R.string.toast_error));
			}

		}

	};

	@Override
	protected void initView() {

		setContentView(R.layout.view_sendmessage);
		super.initBaseTileBarView();
		setTitleInfo(R.string.titleBar_info_message);
		setLBtnBack();

		contentText = (EditText) findViewById(R.id.content);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		super.initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:

			if (chechkForm()) {
				submmitForm();
			}
			break;
		}

	}

}
