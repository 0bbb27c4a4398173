package com.zallaria.lamashe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.custom.ui.CustomDialog;
import com.zallaria.jsonbean.Result4Base;
import com.util.DialogUtil;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Login_Act extends Activity implements View.OnClickListener {
	private ExecutorService _exeService = Executors.newCachedThreadPool();
	private Button weiboButton, lamaButton; /** 微博登录及通行证登录按钮 */
	private EditText userAccount; /** 通行证登入名 */
	private EditText userPass; /** 通行证密码 */
	private Button loginButton; /** 通行证登入按钮 */
	private Button registerButton; /** 通行证注册按钮 */
	private Dialog loginDialog; /** 通行证登入窗 */
	private String resultHeadImg;
	private String temp_userAccount;

	private String TAG = "LoginActivity";
	private PreferencesUtil pUtil;// 参数配置类

	// ************加载提示框***************************************
	private Dialog _loadingDialog = null;
	private Handler _viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				_loadingDialog = DialogUtil.loadingDialog(Login_Act.this,
						getResources().getString(R.string.dialog_connect_tip3));
				break;
			case 1:
				_loadingDialog.dismiss();
				Result4Base resultBase = (Result4Base) msg.obj;
				if (resultBase != null
						&& (resultBase.getReturnID().equals("1000") || resultBase
								.getReturnID().equals("1001"))
						&& !ToolBox.isNull(resultBase.getGogID())) {
					pUtil.CancleUser();
					pUtil.setAccount(resultBase.getGogID());
					if (resultHeadImg == null || resultHeadImg.equals("")) {
						DialogUtil.gotoSetup_Dialog(Login_Act.this, "头像信息不完整，请到设置界面补充。谢谢!");
					} else {
						loginDialog.dismiss();
						Intent intent = new Intent(Login_Act.this,
								MainTabAct.class);
						intent.putExtra("welcome", true);
						startActivity(intent);
						finish();
					}
				} else {
					DialogUtil.mToast(Login_Act.this, resultBase != null ? resultBase.getReturnMsg()
							: "请求失败，请稍后重试", Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void Login_Lama_Dialog(Context context) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				context);
		View layout = LayoutInflater.from(context).inflate(
				R.layout.dialog_login_lama, null);

		customBuilder.setContentView(layout);
		customBuilder.setTitle("示例通行证");
		userAccount = (EditText) layout.findViewById(R.id.userID);
		userPass = (EditText) layout.findViewById(R.id.userPassword);
		loginButton = (Button) layout.findViewById(R.id.loginbutton);
		loginButton.setOnClickListener(this);
		registerButton = (Button) layout.findViewById(R.id.registerbutton);
		registerButton.setOnClickListener(this);
		loginDialog = customBuilder.create();
		loginDialog.show();
	}

	/**
	 * 登入前检测
	 **/
	public boolean checkView() {
		boolean result = false;
		if (userAccount.getText().toString().trim().length() <= 0) {
			DialogUtil.mToast(Login_Act.this, "ID,不能为空", Toast.LENGTH_SHORT);
		} else if (userPass.getText().toString().trim().length() <= 0) {
			DialogUtil.mToast(Login_Act.this, "pass,不能为空", Toast.LENGTH_SHORT);
		} else{
			result = true;
		}
		return result;
	}

	public void initView() {
		weiboButton = (Button) findViewById(R.id.weiboButton);
		weiboButton.setOnClickListener(this);
		lamaButton = (Button) findViewById(R.id.lamaButton);
		lamaButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 通行证登入
		 */
		case R.id.loginbutton:
			goLogin();
			break;
		/** 跳转到通行证注册页面 */
		case R.id.registerbutton:
			startActivity(new Intent(Login_Act.this, Register_Act.class));
			break;
		/**
		 * 新浪微博登入
		 */
		case R.id.weiboButton:
			if (ToolBox.isConnectivity(Login_Act.this, true)) {
				startActivity(new Intent(Login_Act.this, WeiBo_Act.class));
				finish();
			}
			break;
		/**
		 * 打开通行证登入窗
		 */
		case R.id.lamaButton:
			Login_Lama_Dialog(Login_Act.this);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);
		if (!ToolBox.isConnectivity(Login_Act.this, true)) {
			finish();
		}
		pUtil = new PreferencesUtil(Login_Act.this);
		initView();
	}

	private void goLogin() {
		if (checkView()) {
			Message msg = _viewHandler.obtainMessage();
			msg.arg1 = 0;
			msg.sendToTarget();
			_exeService.execute(new Runnable() {
				@Override
				public void run() {
					temp_userAccount = userAccount.getText().toString();
					Map<String, String> params = new HashMap<String, String>();
					params.put("service", "http://v1.0.android.mobile.example");
					params.put("username", userAccount.getText().toString());
					params.put("password", userPass.getText().toString());
					String result = new HttpUtils().syncConnect(
							"https://apinet.example/Account/PassportLogin", params,
							HttpUtils.HttpMethod.POST);
					try {
						JSONObject jsonObj = new JSONObject(result);
						resultHeadImg = jsonObj.getString("gHeadImg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Result4Base resultBase = new JsonUtil()
							.Gson4ResultBase(result);
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = 1;
					msg.obj = resultBase;
					msg.sendToTarget();
				}
			});
		}
	}
}
