package com.zallaria.lamashe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class RePass_Act extends BaseTitleBarActivity {
	private ExecutorService _exeService = Executors.newCachedThreadPool();
	private final String TAG = "RegisterActivity";
	private PreferencesUtil pUtil;
	private Button register;
	private EditText oldPass;
	private EditText passView, confirmpassView;

	private Handler _viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				showLoadingView();
				break;
			case 1:
				DialogUtil.mToast(RePass_Act.this, "密码修改成功，请牢记！",
						Toast.LENGTH_SHORT);
				dismissLoadingView();
				break;
			case -1:
				DialogUtil.mToast(RePass_Act.this, (String) msg.obj,
						Toast.LENGTH_SHORT);
				dismissLoadingView();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void dismissLoadingView() {
		super.setVisibility4ProgressBar(View.GONE);
	}

	private void showLoadingView() {
		super.setVisibility4ProgressBar(View.VISIBLE);
	}

	public boolean checkView() {
		boolean isFinish = false;
		if (oldPass.getText().toString().trim().length() >= 4
				&& oldPass.getText().toString().trim().length() <= 20) {
			if (passView.getText().toString().trim().length() >= 4
					&& passView.getText().toString().trim().length() <= 20) {
				if (passView
						.getText()
						.toString()
						.trim()
						.equals(confirmpassView.getText().toString().trim())) {
					isFinish = true;
				} else {
					confirmpassView.setError("请确认两次输入的密码相同");
				}
			} else {
				passView.setError("请确定密码长度为(4~20)");
			}
		} else {
			oldPass.setError("请确定密码长度为(4~20)");
		}
		return isFinish;
	}

	@Override
	protected void initView() {
		super.initBaseTileBarView();
		super.setTitleInfo(R.string.titleBar_info_repass);
		super.setLBtnBack();
		oldPass = (EditText) findViewById(R.id.editText1);
		passView = (EditText) findViewById(R.id.editText4);
		confirmpassView = (EditText) findViewById(R.id.editText5);
		register = (Button) findViewById(R.id.repass_button_ok);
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
							Map<String, String> RegParaArray = new HashMap<String, String>();
							RegParaArray.put("method", "gog.gogPwdUpdate");
							RegParaArray.put("gogPwd", oldPass.getText()
									.toString());
							RegParaArray.put("gogNewPwd", passView.getText()
									.toString());
							RegParaArray.put("gogID", pUtil.getAccount());
							String result = new HttpUtils().syncConnect(
									"https://api.example/app/app.asp", RegParaArray,
									HttpUtils.HttpMethod.POST);
							Result4GogReg _result4gogreg = new JsonUtil()
									.Gson4Result4GogReg(result);

							if (_result4gogreg != null && _result4gogreg.getReturnID().equals("1000")) {
								Message msg = _viewHandler.obtainMessage();
								msg.arg1 = 1;
								msg.sendToTarget();
								finish();
							} else {
								Message msg = _viewHandler.obtainMessage();
								msg.arg1 = -1;
								msg.obj = _result4gogreg != null ? _result4gogreg.getReturnMsg()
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repass_act);
		if (!ToolBox.isConnectivity(RePass_Act.this, true)) {
			finish();
		}
		initView();
		pUtil = new PreferencesUtil(RePass_Act.this);// 参数配置类
	}
}
