/*
 * Creates a new account from email, password, nickname and sex. On success it stores the returned
 * account ID and opens MainTabAct. initView binds the form, keeps the sex field in step with the
 * radio group and sends button taps to Register2. Register2 validates on the UI thread, then posts
 * the form from a pooled worker. _viewHandler turns worker results into UI changes: arg1 0 shows
 * progress, and -1 hides it and toasts the server's message. Success has no handler case because
 * the worker starts MainTabAct and finishes.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class Register_Act extends BaseTitleBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.register_act);
		// finish() does not return from onCreate, so pUtil and initView below still run when
		// offline.
		if (!ToolBox.isConnectivity(this, true)) {
			finish();
		}
		pUtil = new PreferencesUtil(this);
		initView();
	}

	private EditText nameView;
	private EditText passView;
	private EditText emailView;
	private RadioGroup sexGroup;
	private RadioButton sex_f;
	private RadioButton sex_m;
	private TextView statement;
	private Button register;
	// 0 为女，1 为男
	private int sex = 0;
	private PreferencesUtil pUtil;

	private void dismissLoadingView() {
		super.setVisibility4ProgressBar(View.GONE);
	}

	/**
	 * 使用异步线程加载该界面
	 */
	private ExecutorService _exeService = Executors.newCachedThreadPool();

	private int _curr_tip = 1;

	/**
	 * 使用异步去更新数据后利用的handle，UI线程变更的去做显示的handle
	 */
	private Handler _viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				showLoadingView();
				break;
			case -1:
				DialogUtil.mToast(Register_Act.this, (String) msg.obj, Toast.LENGTH_SHORT);
				dismissLoadingView();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Does nothing unless checkView passes. It shows progress through the handler first, then runs
	 * the request on _exeService so the network call stays off the UI thread.
	 */
	private void Register2() {
		if (checkView()) {
			final Message message = _viewHandler.obtainMessage();
			message.arg1 = 0;
			message.sendToTarget();
			_exeService.execute(new Runnable() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "gog.userReg");
					params.put("name", nameView.getText().toString());
					params.put("gEmail", emailView.getText().toString());
					params.put("gogPwd", passView.getText().toString());
					// Sent as the string "0" or "1", taken from the radio listener's last value.
					params.put("gSex", sex + "");
					HttpUtils hUtils = new HttpUtils();
					String rsp = hUtils.syncConnect("https://api.vendor.example/service/service.asp", params, HttpUtils.HttpMethod.POST);
					JsonUtil jsonUtil = new JsonUtil();
					Result4GogReg result = jsonUtil.Gson4Result4GogReg(rsp);
					// Only ReturnID "1000" counts as success. A null result, from an unparseable
					// response, falls to the error branch.
					if (result != null && result.getReturnID().equals("1000")) {
						// Called before setAccount, so the new ID is written after the stored user
						// is cancelled.
						pUtil.CancleUser();// 取消原有的用户
						pUtil.setAccount(result.getGogID());
						// 注册完，进入主界面

						Intent intent = new Intent(Register_Act.this, MainTabAct.class);
						// MainTabAct receives isFirst = true after a fresh registration.
						intent.putExtra("isFirst", true);
						startActivity(intent);
						Register_Act.this.finish();
					} else {
						Message message = _viewHandler.obtainMessage();
						message.arg1 = -1;
						// A null message is passed on when there was no parsed result.
						message.obj = result != null ? result.getReturnMsg() : null;
						message.sendToTarget();
					}
				}
			});
		}
	}

	private void showLoadingView() {
		super.setVisibility4ProgressBar(View.VISIBLE);
	}

	/**
	 * Checks email, then password, then nickname. Only the first failing field gets an error, and
	 * true is returned only when all three pass. For example, password "abc" trims to length 3,
	 * which is below 4, so it fails even if the nickname is also bad.
	 */
	public boolean checkView() {
		boolean flag = false;
		if (emailView.getText().toString().trim().length() <= 0 || !ToolBox.checkEmail(emailView.getText().toString())) {
			emailView.setError("请输入正确格式的Email地址");
		} else if (passView.getText().toString().trim().length() < 4 || passView.getText().toString().trim().length() > 20) {
			passView.setError("请确定密码长度为(4~20)");
		} else if (nameView.getText().toString().trim().length() < 2 || nameView.getText().toString().trim().length() > 20) {
			nameView.setError("请输入正确长度(2~20)的昵称");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void initView() {

		super.initBaseTileBarView();
		super.setTitleInfo(R.string.titleBar_info_register);
		super.setLBtnBack();

		nameView = (EditText) findViewById(R.id.register_name);
		passView = (EditText) findViewById(R.id.register_pass);
		emailView = (EditText) findViewById(R.id.register_email);
		sexGroup = (RadioGroup) findViewById(R.id.register_sex_group);
		sex_f = (RadioButton) findViewById(R.id.sex_female);
		sex_m = (RadioButton) findViewById(R.id.sex_male);
		// Female is preselected to match the default sex = 0. The listener only fires on later
		// changes.
		sex_f.setChecked(true);
		statement = (TextView) findViewById(R.id.statement);
		statement.setText(getResources().getString(R.string.statement));
		SpannableString _span = new SpannableString(getResources().getString(R.string.statement));
		// The link covers characters 14 to 17 of the statement text (end exclusive). The string
		// must be at least 18 characters long or setSpan throws.
		_span.setSpan(new CustomeURLSpan("http://doc.vendor.example/lamaShe/mianze.html"), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		statement.setText(_span);
		statement.setMovementMethod(LinkMovementMethod.getInstance());
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id matching neither button leaves sex unchanged.
				if (checkedId == sex_f.getId()) {
					sex = 0;
				} else if (checkedId == sex_m.getId()) {
					sex = 1;
				}
			}
		});
		register = (Button) findViewById(R.id.register_button_ok);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Register2();
			}
		});
		super.initView();
	}

}
