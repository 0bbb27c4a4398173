/*
 * Composes and posts a Weibo status, with an optional photo, from text and paths passed in the
 * Intent. onCreate builds the default text and picks the photo: either the given photoPath or, for
 * friend shares, a bundled image written once to SD_ROOT + .lamaImg/share.jpg. The at-friends
 * button opens WeiboFriends_Act and appends the returned name to the text. The title bar send
 * button uploads on a pooled thread when a Sina account is bound. It reports through _viewHandler
 * with arg1 0 (busy), 1 (sent, closes) or -1 (failed).
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallaria.constants.Constants;
import com.util.DialogUtil;
import com.util.FileUtils;
import com.util.PreferencesUtil;
import com.util.ToolBox;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboAPI;
import com.weibo.net.WeiboException;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Share2Weibo_Act extends BaseTitleBarActivity {

	/**
	 * Runs the upload. _exe below is a separate pool used only to write the share image.
	 */
	ExecutorService _exeService = Executors.newCachedThreadPool();

	PreferencesUtil pUtil = null;

	/**
	 * Stays null for a text-only post. The sender picks the upload variant on this.
	 */
	File photoFile = null;

	Button atFriends = null;

	EditText weibo_et = null;

	ImageView photo = null;

	ExecutorService _exe = Executors.newCachedThreadPool();
	/**
	 * 使用异步去更新数据后利用的handle，UI线程变更的去做显示的handle
	 */
	Handler _viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				DialogUtil.mToast(Share2Weibo_Act.this, "分享成功！", Toast.LENGTH_SHORT);
				loadedNow();
				// The screen closes only after a successful share; on failure it stays open for a
				// retry.
				Share2Weibo_Act.this.finish();
				break;
			case 0:
				loadingNow();
				break;
			case -1:
				DialogUtil.mToast(Share2Weibo_Act.this, "分享失败！请重试！", Toast.LENGTH_SHORT);
				loadedNow();
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void initTitleBar() {
		// 设置标题
		super.setTitleInfo(R.string.titleBar_info_share2weibo);
		// 设置左边按钮的功能
		super.setLBtnBack();

		// 设置右手头上按钮的功能
		setRBtnSend();
		// 设置监听动作
		super.setRImageButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送微博
				if (pUtil.checkSinaBind()) {
					// Shows busy state before the worker starts, which also hides the send button.
					Message message = _viewHandler.obtainMessage();
					message.arg1 = 0;
					message.sendToTarget();
					_exeService.execute(new Runnable() {
						@Override
						public void run() {
							PreferencesUtil pUtil = new PreferencesUtil(Share2Weibo_Act.this);
							// The token is built from the stored access token and set on the Weibo
							// singleton before any upload call.
							AccessToken token = new AccessToken(pUtil.getAccessToken(), Weibo.APP_SECRET);
							try {
								Weibo.getInstance().setAccessToken(token);
								ToolBox.Log("Weibo", "photoFile:" + photoFile);
								if (photoFile != null) {
									WeiboAPI.upload(Share2Weibo_Act.this, weibo_et.getText().toString(), photoFile.getPath());
								} else {
									WeiboAPI.upload(Share2Weibo_Act.this, weibo_et.getText().toString());
								}
								Message message = _viewHandler.obtainMessage();
								message.arg1 = 1;
								message.sendToTarget();
							} catch (WeiboException e) {
								Message message = _viewHandler.obtainMessage();
								message.arg1 = -1;
								message.sendToTarget();
								e.printStackTrace();
							}
						};
					});
				} else {
					DialogUtil.mToast(Share2Weibo_Act.this, "请先登录微博！", Toast.LENGTH_SHORT);
					finish();
				}
			}
		});
	}

	/**
	 * Restores the send button and hides progress, reversing loadingNow.
	 */
	private void loadedNow() {
		setVisibility4RImageButton(View.VISIBLE);
		setVisibility4ProgressBar(View.GONE);
	}

	/**
	 * Hiding the send button while busy stops a second tap from posting twice.
	 */
	private void loadingNow() {
		setVisibility4RImageButton(View.GONE);
		setVisibility4ProgressBar(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the result code checked for the friends picker. Its "at" text is appended
		// straight after the current text.
		if (resultCode == 1000) {
			String atWho = data.getStringExtra("at");
			weibo_et.setText(weibo_et.getText() + atWho);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share2weibo_act);
		super.initBaseTileBarView();
		photo = (ImageView) findViewById(R.id.share2webo_photo);
		atFriends = (Button) findViewById(R.id.share2webo_at);
		pUtil = new PreferencesUtil(Share2Weibo_Act.this);
		initTitleBar();
		String photoPath = getIntent().getStringExtra("photoPath");
		String titleInfo = getIntent().getStringExtra("titleInfo");
		String shareURL = getIntent().getStringExtra("shareURL");
		weibo_et = (EditText) findViewById(R.id.share2webo_et);
		String tips2WeiBO;
		// Friend shares use only the title. Other shares use a quote mark, the title, tips text,
		// the share URL and a formatted tail.
		if (getIntent().getBooleanExtra("is2friends", false)) {
			// 发送给朋友时只使用标题
			tips2WeiBO = titleInfo;
		} else {
			tips2WeiBO = "\"" + titleInfo + getString(R.string.share2weibo_tips1) + shareURL + ToolBox.formatReplace(getApplicationContext(), R.string.share2weibo_tips2);
		}
		// The trailing space separates an appended @name from the text.
		weibo_et.setText(tips2WeiBO + " ");
		if (photoPath != null) {
			photo.setImageDrawable(Drawable.createFromPath(photoPath));
			photoFile = new File(photoPath);
		} else if (getIntent().getBooleanExtra("is2friends", false)) {
			photo.setImageResource(R.drawable.share_img);
			// photoFile points at the cached copy. If that file doesn't exist yet, it is written
			// from the bundled drawable on _exe.
			photoFile = new File(Constants.SD_ROOT + ".lamaImg/share.jpg");
			if (!photoFile.exists()) {
				_exe.execute(new Runnable() {
					@Override
					public void run() {
						try {
							FileUtils.SavePicture(Constants.SD_ROOT + ".lamaImg/share.jpg", ((BitmapDrawable)getResources().getDrawable(R.drawable.share_img)).getBitmap());
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				});
			}
		}
		atFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Share2Weibo_Act.this, WeiboFriends_Act.class);
				// The picker's answer is matched in onActivityResult on resultCode, not on this
				// request code.
				startActivityForResult(intent, 1000);
			}
		});
	}
}
