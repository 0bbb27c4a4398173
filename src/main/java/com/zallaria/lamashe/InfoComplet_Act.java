/*
 * Completes an account passed in by the caller: the user chooses a new password and an email,
 * which are posted together with the account id and its current password. A tap on register runs
 * checkView on the UI thread, posts arg1 0 to _viewHandler to show the progress bar, and then
 * sends the request on _exeService. A "1000" return id saves the account and replaces this screen
 * with MainTabAct marked as first launch. Any other result posts arg1 -1, so the handler shows a
 * message and hides the progress bar.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.ui.CustomeURLSpan;
import com.zallaria.jsonbean.Result4GogReg;
import com.util.DialogUtil;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InfoComplet_Act extends BaseTitleBarActivity {

	private EditText passView;
	private EditText emailView;

	private PreferencesUtil pUtil;

	private Button register;

	private TextView id_tv;

	private TextView statement;

	private String _id;

	private String _pass;

	/**
	 * Runs each request off the UI thread; the cached pool creates a new thread whenever none is
	 * idle.
	 */
	private ExecutorService _exeService = Executors.newCachedThreadPool();

	/**
	 * Created with the activity on the main thread, so messages posted from the worker are handled
	 * there, where views may be changed. An arg1 of 0 shows loading; -1 shows msg.obj as a toast
	 * and then hides loading.
	 */
	private Handler _viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				showLoadingView();
				break;
			case -1:
				DialogUtil.mToast(InfoComplet_Act.this, (String) msg.obj, Toast.LENGTH_SHORT);
				dismissLoadingView();
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void dismissLoadingView() {
		super.setVisibility4ProgressBar(View.GONE);
	}

	/**
	 * Reads the account id and current password from the launching Intent; it must run after
	 * initView, which assigns id_tv.
	 */
	private void initUserInfo() {
		_id = getIntent().getStringExtra("gogId");
		_pass = getIntent().getStringExtra("passWord");
		id_tv.setText(getString(R.string.info_c_tips) + _id);
	}

	private void showLoadingView() {
		super.setVisibility4ProgressBar(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_complet_act);
		pUtil = new PreferencesUtil(this);
		initView();
		initUserInfo();
	}

	/**
	 * Checks the password first and checks the email only when the password passes, so at most one
	 * field shows an error per tap; a three-character password fails without the email being
	 * checked.
	 */
	public boolean checkView() {
		boolean checkResult = false;

		// Length is counted after trimming and must be from 4 to 20 inclusive, but the request
		// later sends the untrimmed text.
		if (passView.getText().toString().trim().length() >= 4
				&& passView.getText().toString().trim().length() <= 20) {
			if (emailView.getText().toString().trim().length() > 0
					&& ToolBox.checkEmail(emailView.getText().toString())) {
				checkResult = true;
			} else {
				emailView.setError("请输入正确格式的Email地址");
			}
		} else {
			passView.setError("请确定密码长度为(4~20)");
		}

		return checkResult;
	}

	@Override
	protected void initView() {

		super.initBaseTileBarView();
		super.setLBtnBack();

		id_tv = (TextView) findViewById(R.id.info_c_id);

		passView = (EditText) findViewById(R.id.info_c_editText4);

		emailView = (EditText) findViewById(R.id.info_c_editText3);

		statement = (TextView) findViewById(R.id.info_c_statement);

		register = (Button) findViewById(R.id.info_c_button_ok);

		statement.setText(getResources().getString(R.string.statement));
		// The plain text set just above is replaced by this spannable copy, which carries the
		// link.
		CharSequence _sequence = getResources().getString(R.string.statement);
		SpannableString spannable = new SpannableString(_sequence);

		// The link covers characters 14 to 17 of the statement string, and setSpan throws if the
		// string is shorter than 18 characters.
		spannable.setSpan(new CustomeURLSpan(
				"http://doc.shop.example/docs/mianze.html"), 14, 18,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		statement.setText(spannable);
		// LinkMovementMethod makes spans in the text respond to taps.
		statement.setMovementMethod(LinkMovementMethod.getInstance());

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checkView()) {

					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = 0;
					msg.sendToTarget();

					_exeService.execute(new Runnable() {

						@Override
						public void run() {

							Map<String, String> map = new HashMap<String, String>();
							map.put("method", "gog.gogPwdUpdate");
							map.put("gEmail", emailView
									.getText().toString());
							map.put("gogNewPwd", passView
									.getText().toString());
							// gogPwd carries the password received from the launching Intent,
							// while gogNewPwd carries the one just typed.
							map.put("gogPwd", _pass);
							map.put("gogID", _id);

							String result = new HttpUtils().syncConnect(
									"https://api.shop.example/service/gateway.asp", map,
									HttpUtils.HttpMethod.POST);

							Result4GogReg mResult = new JsonUtil()
									.Gson4Result4GogReg(result);

							// Only a parsed result with return id "1000" counts as success; on
							// that path the progress bar is left as it is because the screen
							// finishes.
							if (mResult != null
									&& "1000".equals(mResult.getReturnID())) {

								pUtil.setAccount(_id);
								Intent intent = new Intent(
										InfoComplet_Act.this, MainTabAct.class);
								intent.putExtra("isFirst", true);
								startActivity(intent);
								InfoComplet_Act.this.finish();
							} else {
								Message msg = _viewHandler.obtainMessage();
								msg.arg1 = -1;
								// 无法解析返回结果时给出通用提示
								msg.obj = mResult != null ? mResult.getReturnMsg()
										: "请求失败，请稍后重试";
								msg.sendToTarget();
							}
						}
					});
				}
			}
		});
		super.initView();
	}

}
