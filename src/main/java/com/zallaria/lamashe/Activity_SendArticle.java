/*
 * Composes either a new group post or a reply, depending on the "Article_Mode" extra, and sends it
 * to the API as a GET request. On submit, chechkForm validates the fields first. If a cropped
 * picture was cached, it is uploaded, and imageListener passes the returned URL to submmitForm;
 * otherwise submmitForm runs directly. commitListener finishes with RESULT_OK when the server
 * answers "1000". The cached picture file links the crop result, the upload check and onDestroy,
 * which deletes it.
 */
package com.zallaria.lamashe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.object.Bbs_Article;
import com.zallaria.object.ReturnArrayJson;
import com.util.FileUtils;
import com.util.PreferencesUtil;
import com.util.TakePicture;
import com.util.ToolBox;
import com.util.http.HttpConnectionUtil;
import com.util.http.NetAsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// 小组or邻贴
public class Activity_SendArticle extends BaseTitleBarActivity implements
		View.OnClickListener {

	public static final int Article_Add = 1;
	// 回复帖子
	public static final int Article_Re = 2;

	/**
	 * Mode read from the "Article_Mode" extra in initView: 0 means a new post with title, category
	 * and image; any other value takes the reply path.
	 */
	private int type = 0;
	private RadioGroup mRadioGroup;
	//帖子分类，未选择时为-1。
	private int typeid = -1;

	private EditText titleText;

	private EditText contentText;

	private Button submitButton;

	private Button imageButton;

	private ImageView mImageView;


	/**
	 * Post mode requires a title, a chosen category and content, in that order, and only the first
	 * missing field is toasted. Reply mode requires content of at most 140 characters, so 141
	 * characters is rejected.
	 */
	private boolean chechkForm(){
		boolean result = false;
		if(type==0){
			if(ToolBox.isEmpty(titleText.getText().toString())){
				ToolBox.showToast(mContext, getString(R.string.chechkform_title));
			}else if(typeid==-1){
				ToolBox.showToast(mContext,getString(R.string.chechkform_typeid));
			}else if(ToolBox.isEmpty(contentText.getText().toString())){
				ToolBox.showToast(mContext, getString(R.string.chechkform_content));
			}else{
				result = true;
			}
		}else{
			if(ToolBox.isEmpty(contentText.getText().toString())){
				ToolBox.showToast(mContext, getString(R.string.chechkform_content));
			}else if(contentText.getText().toString().length()>140){
				ToolBox.showToast(mContext, "回复内容大于140字.");
			}else{
				result = true;
			}
		}
		return result;
	}

	/**
	 * An empty imgURL sends no contentImg key, so the same method serves posts with and without a
	 * picture. Posts carry title, typeid and groupid (0 when the extra is absent); replies carry
	 * topicid instead.
	 */
	private void submmitForm(String imgURL){
		Map<String, String> map = new HashMap<String, String>();
		PreferencesUtil pu = new PreferencesUtil(mContext);
		map.put("gogID",pu.getAccount());
		map.put("content",contentText.getText().toString());
		if(type==0){
			map.put("method","gog.articleAdd");
			map.put("title",titleText.getText().toString());
			map.put("typeid",String.valueOf(typeid));
			map.put("groupid",String.valueOf(getIntent().getIntExtra("groupid", 0)));
			if(!TextUtils.isEmpty(imgURL)){
				map.put("contentImg", imgURL);
			}
		}else{
			map.put("method","gog.articleFeed");
			map.put("topicid",getIntent().getStringExtra("topicid"));
			if(!TextUtils.isEmpty(imgURL)){
				map.put("contentImg", imgURL);
			}
		}
		new NetAsyncTask(mContext,"http://api.service.example/app/api.asp",map,HttpConnectionUtil.HttpMethod.GET,commitListener,getString(R.string.dialog_connect_tip3)).execute("");
	}

	NetAsyncTask.NetRequestListener imageListener = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onError(String result) {

		}

		@Override
		public void onComplete(String result) {
			if(result.startsWith("http://")){
				//上传图片成功
				submmitForm(result);
			}else{
				submmitForm("");
			}

		}

	};

	NetAsyncTask.NetRequestListener commitListener = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onError(String result) {

		}

		@Override
		public void onComplete(String result) {
			ToolBox.Log(TAG, result);
			try {
				// Any parse failure, including a null body, lands in the catch and shows the same
				// error toast as a non-"1000" ReturnID.
				ReturnArrayJson<Bbs_Article> returnInfo = new Gson().fromJson(result, new TypeToken<ReturnArrayJson<Bbs_Article>>(){}.getType());
				if("1000".equals(returnInfo.ReturnID)){
					setResult(RESULT_OK);
					finish();
				}else{
					ToolBox.showToast(mContext, getString(R.string.toast_error));
				}
			} catch (Exception e) {
				ToolBox.showToast(mContext, getString(R.string.toast_error));
			}

		}

	};

	/**
	 * Item 0 launches the camera and item 1 the gallery. The dialog is dismissed first so it is
	 * not left over the launched screen. The Theme_Light wrapper styles the dialog and its list
	 * items.
	 */
	void createPickPhotoDialog() {
		ContextThemeWrapper mctw = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mctw, R.array.pick_photo_items, android.R.layout.simple_list_item_1);
		AlertDialog.Builder builder = new AlertDialog.Builder(mctw);
		builder.setTitle("头像选择");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TakePicture mPicture = new TakePicture(Activity_SendArticle.this);
				switch (which) {
				case 0:
					mPicture.doTakePhoto();
					break;
				case 1:
					mPicture.doPickPhotoFromGallery();
					break;
				}
			}
		});
		AlertDialog alertdialog = builder.create();
		alertdialog.show();
	}

	@Override
	protected void initView() {

		setContentView(R.layout.view_sendacticle);
		super.initBaseTileBarView();
		setLBtnBack();

		contentText = (EditText) findViewById(R.id.content);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		imageButton = (Button) findViewById(R.id.imagesubmit);
		imageButton.setOnClickListener(this);
		mImageView = (ImageView) findViewById(R.id.photo);

		// Title and category exist only for new posts; in reply mode titleText stays unassigned,
		// which is why chechkForm reads it only when type is 0.
		type = getIntent().getIntExtra("Article_Mode",0);
		//发帖才能输入标题
		if(type==0){
			setTitleInfo(R.string.titleBar_info_article);
			mRadioGroup = (RadioGroup) findViewById(R.id.typeid);
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId==R.id.typeid1){
						// Maps the two radio buttons to server category values 0 and 1; until one
						// is checked, typeid stays -1 and validation fails.
						typeid = 0;
					}else if(checkedId==R.id.typeid2){
						typeid = 1;
					}
				}
			});
			mRadioGroup.setVisibility(View.VISIBLE);
			titleText = (EditText) findViewById(R.id.title);
			titleText.setVisibility(View.VISIBLE);
		}else{
			setTitleInfo(R.string.titleBar_info_re_article);
			imageButton.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
		}

		super.initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			// Request code 2 reads the photo path saved in preferences and, if that file exists,
			// starts cropping it under request code 3.
			String mPhotoPath = new PreferencesUtil(mContext).getTakePhotoUri();
			File mTempPhotoFile = new File(mPhotoPath);
			if (mTempPhotoFile.exists()) {
				try {
					startActivityForResult(TakePicture.getCropImageIntent(Uri.fromFile(mTempPhotoFile)),3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if (data != null) {
				Bitmap mBitmap = data.getParcelableExtra("data");
				if (mBitmap != null) {
					try {
						// Saving under the fixed cache name is what onClick later checks to decide
						// whether to upload an image before posting.
						FileUtils.SavePicture(FileUtils.getCachePath() + "headImg.jpg", mBitmap); // 保存图片
						mImageView.setVisibility(View.VISIBLE);
						mImageView.setImageBitmap(mBitmap);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagesubmit:
			createPickPhotoDialog();
			break;
		case R.id.submit:
			// Only the fixed cache file is checked: if it exists, it is uploaded first and the
			// post waits for imageListener; otherwise the post goes out immediately.
			String image_path = FileUtils.getCachePath() + "headImg.jpg";

			if (chechkForm()) {
				if (FileUtils.isFileExist(image_path)) {
					// 上传图片
					HashMap<String, String> textParams = new HashMap<String, String>();
					Map<String, File> fileparams = new HashMap<String, File>();
					fileparams.put("FileUpload", new File(image_path));
					new NetAsyncTask(mContext,
							"http://img.service.example/PutLocalFile.aspx?type=1", textParams,
							fileparams, imageListener,
							getString(R.string.dialog_connect_tip3))
							.execute("");
				} else {
					submmitForm("");
				}
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Removing the cached picture keeps it from being attached to the next post composed on
		// this screen.
		FileUtils.delFile(FileUtils.getCachePath() + "headImg.jpg");
		super.onDestroy();
	}

}
