/*
 * Lets a logged-in user edit their nickname, phone, email and head photo, then send the changes to
 * the account service. onCreate binds the views through initView and fills the fields from
 * PreferencesUtil. Tapping the photo opens a chooser. The camera or gallery result comes back
 * through onActivityResult, which crops the image, saves it to the cache as headImg.jpg and shows
 * it. On submit, checkView validates on the UI thread. A pooled worker then uploads the cached
 * photo, posts the profile fields and reports back through _viewHandler with arg1 codes 0 (busy),
 * 1 (saved) and -1 (error with message).
 */
package com.zallaria.lamashe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.ui.CustomeURLSpan;
import com.zallaria.constants.Constants;
import com.zallaria.jsonbean.Result4GogReg;
import com.util.DialogUtil;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.TakePicture;
import com.util.ToolBox;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReRegister_Act extends BaseTitleBarActivity {

	private EditText nameView;
	private EditText phoneView;
	private EditText emailView;
	private TextView statement;
	private Button re_register;
	/**
	 * Created in onCreate before initView, so the prefill and the submit worker can both read the
	 * stored profile and account ID.
	 */
	private PreferencesUtil pUtil;
	/**
	 * Whether this view holds any drawable decides if the submit worker tries the photo upload.
	 */
	private ImageView _photo;

	private void dismissLoadingView() {
		super.setVisibility4ProgressBar(View.GONE);
	}

	/**
	 * 使用异步线程加载该界面
	 */
	private ExecutorService _exeService = Executors.newCachedThreadPool();

	/**
	 * 使用异步去更新数据后利用的handle，UI线程变更的去做显示的handle
	 */
	private Handler _viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 selects the UI change. Any other value only reaches the base handler.
			switch (msg.arg1) {
			case 1:
				DialogUtil.mToast(ReRegister_Act.this, "修改成功！", Toast.LENGTH_SHORT);
				dismissLoadingView();
				break;
			case 0:
				showLoadingView();
				break;
			case -1:
				// obj is the server's message, or null when the response could not be parsed into
				// a result.
				DialogUtil.mToast(ReRegister_Act.this, (String) msg.obj, Toast.LENGTH_SHORT);
				dismissLoadingView();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * The head image is read from SD_ROOT + .lamaImg/headImg.jpg. If that file can't be decoded,
	 * createFromPath returns null and the layout's image stays.
	 */
	private void initUserInfo2EdView() {
		nameView.setText(pUtil.getFirstName());
		phoneView.setText(pUtil.getPhone());
		emailView.setText(pUtil.getEmail());
		Drawable d = Drawable.createFromPath(Constants.SD_ROOT + ".lamaImg/headImg.jpg");
		if (d != null) {
			_photo.setImageDrawable(d);
		}
	}

	private void showLoadingView() {
		super.setVisibility4ProgressBar(View.VISIBLE);
	}

	/**
	 * Checks nickname, then phone, then email, and stops at the first failure, setting an error on
	 * that view only. Returns true only when every check passes. Phone is optional: trimmed empty
	 * text skips its format check, while email must be non-empty. For example, the nickname " a "
	 * trims to length 1 and fails the length rule before the character check runs.
	 */
	public boolean checkView() {
		boolean flag = false;
		if (nameView.getText().toString().trim().length() < 2 || nameView.getText().toString().trim().length() > 20) {
			nameView.setError("请输入正确长度(2~20)的昵称");
		} else {
			// The character check gets the untrimmed text, while the length rule above uses the
			// trimmed length.
			if (!ToolBox.checkWordswithChinese(nameView.getText().toString())) {
				nameView.setError("昵称只能为汉字、数字、字母、下划线");
			} else if (phoneView.getText().toString().trim().length() > 0 && !ToolBox.checkPhone(phoneView.getText().toString())) {
				phoneView.setError("请输入正确格式的移动电话");
			} else if (emailView.getText().toString().trim().length() <= 0 || !ToolBox.checkEmail(emailView.getText().toString())) {
				emailView.setError("请输入正确格式的Email地址");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 选取照片
	 */
	void createPickPhotoDialog() {
		ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(cw, R.array.pick_photo_items,
				android.R.layout.simple_list_item_1);
		AlertDialog.Builder builder = new AlertDialog.Builder(cw);
		builder.setTitle("头像选择");
		// -1 starts with no item selected. Position 0 starts the camera and 1 the gallery; any
		// other position only closes the dialog.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TakePicture tp = new TakePicture(ReRegister_Act.this);
				switch (which) {
				case 0:
					tp.doTakePhoto();
					break;
				case 1:
					tp.doPickPhotoFromGallery();
					break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void initView() {

		super.initBaseTileBarView();
		super.setTitleInfo(R.string.titleBar_info_reregister);
		super.setLBtnBack();
		_photo = (ImageView) findViewById(R.id.re_photo);
		nameView = (EditText) findViewById(R.id.re_editText1);
		phoneView = (EditText) findViewById(R.id.re_editText2);
		emailView = (EditText) findViewById(R.id.re_editText3);
		statement = (TextView) findViewById(R.id.re_statement);
		re_register = (Button) findViewById(R.id.re_register_button_ok);
		// The plain text is replaced right below by a spannable copy that carries the link.
		statement.setText(getResources().getString(R.string.statement));
		SpannableString _span = new SpannableString(getResources().getString(R.string.statement));
		// The span covers characters 14 to 17 (end exclusive), so the statement string must be at
		// least 18 characters long or setSpan throws.
		_span.setSpan(new CustomeURLSpan("http://doc.vendor.example/lamaShe/mianze.html"), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		statement.setText(_span);
		// Without LinkMovementMethod the span would not react to taps.
		statement.setMovementMethod(LinkMovementMethod.getInstance());

		_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createPickPhotoDialog();
			}
		});
		re_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before validation, so an offline tap only shows a toast.
				if (!ToolBox.isConnectivity(ReRegister_Act.this, true)) {
					ToolBox.showToast(ReRegister_Act.this, getApplicationContext().getString(R.string.error_server_null));
					return;
				}
				if (checkView()) {
					// Progress is shown through the handler before the worker starts, keeping all
					// view changes on the UI thread.
					Message message = _viewHandler.obtainMessage();
					message.arg1 = 0;
					message.sendToTarget();
					_exeService.execute(new Runnable() {
						public void run() {
							HttpUtils hUtils = new HttpUtils();
							Map<String, String> params = new HashMap<String, String>();
							// The upload is tried whenever the image view has any drawable. The
							// file sent is the cached headImg.jpg that onActivityResult writes.
							if (_photo.getDrawable() != null) {
								String imgPath = FileUtils.getCachePath() + "headImg.jpg";
								try {
									Map<String, File> files = new HashMap<String, File>();
									File file = new File(imgPath);
									files.put("FileUpload", file);
									String rsp = hUtils.post("http://img.vendor.example/PutLocalFile.aspx?type=1", new HashMap<String, String>(), files);
									if (rsp.startsWith("http://")) {
										params.put("gHeadImg", rsp);
									}
								} catch (Exception e) {
									// 头像上传失败时继续提交其它资料
								}
							}
							params.put("nick", nameView.getText().toString());
							params.put("gogID", pUtil.getAccount());
							if (phoneView.getText() != null) {
								// An empty phone field is still sent, as an empty gPhone.
								params.put("gPhone", phoneView.getText().toString());
							}
							params.put("email", emailView.getText().toString());
							params.put("service", "http://v1.0.android.mobile.vendor.example");
							String rs = new HttpUtils().syncConnect("http://apinet.vendor.example/Account/ChangeUser", params, HttpUtils.HttpMethod.POST);
							JsonUtil jsonUtil = new JsonUtil();
							Result4GogReg result = jsonUtil.Gson4Result4GogReg(rs);
							// Only ReturnID "1000" counts as success. A null result goes to the
							// error branch with a null message.
							if (result != null && result.getReturnID().equals("1000")) {
								Message message = _viewHandler.obtainMessage();
								message.arg1 = 1;
								message.sendToTarget();
								// Hands result code 2000 to the calling activity, then closes this
								// screen.
								setResult(2000);
								finish();
							} else {
								Message message = _viewHandler.obtainMessage();
								message.arg1 = -1;
								message.obj = result != null ? result.getReturnMsg() : null;
								message.sendToTarget();
							}
						};
					});
				}
			}
		});
		// The base initView runs after all views and listeners are bound.
		super.initView();
	}

	/** 拍照的结果回调 **/
	public static final int CAMERA_WITH_DATA = 2;
	/** 从相册选取被回调 **/
	public static final int PHOTO_PICKED_WITH_DATA = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// A local PreferencesUtil shadows the field here. It supplies the path where the
			// camera wrote its picture.
			PreferencesUtil pUtil = new PreferencesUtil(this);
			String path = pUtil.getTakePhotoUri();
			File photoFile = new File(path);
			if (photoFile.exists()) {
				try {
					// The captured file goes to the crop intent. Its result re-enters this method
					// as PHOTO_PICKED_WITH_DATA.
					startActivityForResult(TakePicture.getCropImageIntent(Uri.fromFile(photoFile)), PHOTO_PICKED_WITH_DATA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				// The cropped bitmap arrives in the "data" extra. It is saved to the same cache
				// path the submit worker uploads, then shown, so the next submit includes it.
				Bitmap bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {
					try {
						String path_ = FileUtils.getCachePath() + "headImg.jpg";
						FileUtils.SavePicture(path_, bitmap);
						_photo.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.reregister_act);
		// Must be set before initView and initUserInfo2EdView, which both depend on it.
		pUtil = new PreferencesUtil(this);
		initView();
		if (!pUtil.checkUser()) {
			DialogUtil.mToast(this, "您还未登录,请先登录！", Toast.LENGTH_SHORT);
			finish();
		}
		initUserInfo2EdView();
	}

}
