/*
 * Shows an image view for choosing a head image and, on confirm, uploads it and updates the user
 * profile. Tapping the image opens a camera/gallery chooser. The camera result is sent on to a
 * crop step, whose bitmap is saved as headImg.jpg in the cache directory and shown. The OK button
 * posts that cached file as a multipart upload on a pooled thread. Any gHeadImg value returned is
 * sent in a second gog.userVcardUpdate request. Progress, failure and success reach the UI as
 * Handler messages keyed by arg1.
 */
package com.zallaria.lamashe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaria.jsonbean.Result4GogReg;
import com.zallaria.jsonbean.Result4ImgMD5;
import com.util.DialogUtil;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.TakePicture;
import com.util.ToolBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowHeadImg_Act extends BaseTitleBarActivity {

	private PreferencesUtil pUtil;
	private ImageView _photo;
	/**
	 * Cached pool that runs the network work off the UI thread; each OK tap submits a new task.
	 */
	private ExecutorService _exeService = Executors.newCachedThreadPool();
	private Button show_ok;
	private TextView _info;
	
	/** 拍照 */
	private final int CAMERA_WITH_DATA = 2;
	/** 相册 */
	private final int PHOTO_PICKED_WITH_DATA = 3;
	
	/**
	 * 更新界面信息
	 */
	private Handler _viewHandler = new Handler() {

		// arg1 codes: -1 shows the server message carried in obj, 0 shows the progress bar, 1
		// reports success; -1 and 1 also hide the progress bar.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case -1:// 提交失败
				DialogUtil.mToast(ShowHeadImg_Act.this, (String) msg.obj,
						Toast.LENGTH_SHORT);
				dismissLoadingView();
				break;

			case 0:// 加载中...
				showLoadingView();
				break;

			case 1:// 头像设置成功！
				DialogUtil.mToast(ShowHeadImg_Act.this, "头像设置成功！",
						Toast.LENGTH_SHORT);
				dismissLoadingView();
				break;
			}
			super.handleMessage(msg);
		}

	};

	// 缺省隐藏
	private void dismissLoadingView() {
		// Progress bar belongs to the base title bar, so visibility goes through the superclass.
		super.setVisibility4ProgressBar(View.GONE);
	}
	/**
	 * Needs setContentView first because it looks up show_info; without a gogId extra the view
	 * keeps its layout text.
	 */
	private void initUserInfo() {
		_info= (TextView) findViewById(R.id.show_info);
		Intent intent = getIntent();
		if (intent.getStringExtra("gogId") !=null){
			String tips=ShowHeadImg_Act.this.getString(R.string.info_c_tips);
			String info=tips+intent.getStringExtra("gogId");
			_info.setText(info);
		}
		
	}

	// 显示Progress Bar
	private void showLoadingView() {
		super.setVisibility4ProgressBar(View.VISIBLE);
	}
	
	/**
	 * Dialog item indices map to actions by position: index 0 takes a photo, index 1 picks from
	 * the gallery, so the order of pick_photo_items must match.
	 */
	void createPickPhotoDialog() {
		
		// Light theme wrapper styles both the adapter's rows and the dialog.
		Context context = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
				R.array.pick_photo_items, android.R.layout.simple_list_item_1);

		AlertDialog.Builder ImageDialog = new AlertDialog.Builder(context);
		ImageDialog.setTitle("头像选择");
		// A checked index of -1 preselects nothing; the dialog is dismissed before the picture
		// action starts.
		ImageDialog.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						TakePicture take = new TakePicture(ShowHeadImg_Act.this);
						switch (which) {

						case 0:
							take.doTakePhoto();
							break;
						case 1:
							take.doPickPhotoFromGallery();
							break;
						}

					}
				});

		ImageDialog.create().show();
	}

	@Override
	protected void initView() {
		super.initBaseTileBarView();
		super.setTitleInfo(R.string.titleBar_info_reregister);
		super.setLBtnBack();
		_photo = (ImageView) this.findViewById(R.id.show_photo);
		show_ok = (Button) this.findViewById(R.id.show_button_ok);

		_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 选择用户头像
				createPickPhotoDialog();
				
			}

		});
		show_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 上传头像并更新用户资料
				if (_photo.getDrawable()==null){
					// The check only tests whether the view has an image; the bytes uploaded are
					// read from the cached headImg.jpg, not from the view.
					DialogUtil.mToast(ShowHeadImg_Act.this, "请设置您的头像~！",
							Toast.LENGTH_SHORT);
				}else{
					// The progress bar is shown through the handler before the worker starts, so
					// it is visible during both requests.
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = 0;
					msg.sendToTarget();

					_exeService.execute(new Runnable() {

						@Override
						public void run() {
							HttpUtils httpUtils = new HttpUtils();
							String url = "http://api.service.example/api/api.asp";
							String json = null;
							Map<String, String> mobile_registerParams = new HashMap<String, String>();
							String photoPath = FileUtils.getCachePath()
									+ "headImg.jpg";
							Map<String, File> fileParams = new HashMap<String, File>();
							// Multipart field name FileUpload1 carries the cached image file.
							fileParams.put("FileUpload1", new File(photoPath));
							try {
								json =httpUtils.post("http://wp7.upload.example/api_wap?method=gog.SinagHeadImg",
										new HashMap<String, String>(),
										fileParams);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

							Result4ImgMD5 r4ImgMD5 = new JsonUtil()
									.Gson4Result4ImgMD5(json);
							// gHeadImg is added only when the upload response has a non-empty
							// value; otherwise the update request carries just the method.
							if(!ToolBox.isNull(r4ImgMD5.getgHeadImg())){
								mobile_registerParams.put("gHeadImg", r4ImgMD5.getgHeadImg());
							}
							mobile_registerParams
									.put("method", "gog.userVcardUpdate");
							
							json = new HttpUtils().syncConnect(url,
									mobile_registerParams, HttpUtils.HttpMethod.POST);
							
							Result4GogReg result = new JsonUtil()
									.Gson4Result4GogReg(json);
							
							// Return id "1000" is success and closes the screen; any other id
							// shows getReturnMsg() in a toast.
							if (result.getReturnID()
									.equals("1000")) {
								Message msg = _viewHandler.obtainMessage();
								msg.arg1 = 1;
								msg.sendToTarget();
								
								ShowHeadImg_Act.this.finish();
							} else {
								Message msg = _viewHandler.obtainMessage();
								msg.arg1 = -1;
								msg.obj = result.getReturnMsg();
								msg.sendToTarget();
							}

						}

					});
				}
			}

		});
		super.initView();
	}

	/**
	 * Camera result (request 2) launches a crop of the cached file under request 3, so the cropped
	 * bitmap arrives in the second case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
			String photoPath = FileUtils.getCachePath() + "headImg.jpg";
			File file = new File(photoPath);

			try {
				startActivityForResult(TakePicture.getCropImageIntent(Uri.fromFile(file)),
						PHOTO_PICKED_WITH_DATA);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的

			// Skips results delivered without an Intent, leaving the current image and file
			// unchanged.
			if (data != null) {
				Bitmap bitmap = data.getParcelableExtra("data"); // 取得剪切后的图片

				if (bitmap != null) {
					try {
						// Overwrites headImg.jpg with the cropped bitmap, so the next upload sends
						// this image.
						FileUtils.SavePicture(FileUtils.getCachePath()
								+ "headImg.jpg", bitmap); // 把图片保存至本地
						_photo.setImageBitmap(bitmap);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			break;
		}
		// Every request code is still passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Layout must be set before initView and initUserInfo, because both look up views by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showheadimg_act);
		pUtil = new PreferencesUtil(this);
		initView();
		initUserInfo();
		
	}
}
