/*
 * Base activity that finds the shared title bar views and offers setters for the label, the left
 * and right image buttons and the progress bar. A subclass calls setContentView with a layout that
 * holds the title bar ids, then initBaseTileBarView, and only then the setters; before that the
 * view fields are null. Activity_ZingResult swaps the right button and the progress bar while
 * pages load.
 */
package com.zallaria.lamashe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseTitleBarActivity extends Activity {

	/**
	 * TAG
	 */
	public final String TAG = getClass().getSimpleName();

	/**
	 * 当前TitleBar所在的Activity
	 */
	protected Context mContext;

	/**
	 * TitleBar
	 */
	private RelativeLayout _titleBar;
	
	/**
	 * TitleBar Label
	 */
	private TextView _titleBar_info;
	
	/**
	 * TitleBar Left ImageButton
	 */
	private ImageButton _titleBar_LImageButton;
	
	/**
	 * TitleBar Right ImageButton
	 */
	private ImageButton _titleBar_RImageButton;
	
	/**
	 * TitleBar Progress
	 */
	private ProgressBar _titleBar_pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化环境
		this.mContext = this;
	}

	/**
	 * 隐藏Loading
	 */
	protected void dismissLoading() {
		// The null check lets this run before initBaseTileBarView. isShown also counts ancestors,
		// so while the title bar is hidden the bar keeps its own visibility unchanged.
		if (_titleBar_pb != null && _titleBar_pb.isShown()) {
			_titleBar_pb.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏TitleBar
	 */
	public void dismissTitleBar() {
		Animation hiddenAction = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		_titleBar.setAnimation(hiddenAction);
		_titleBar.setVisibility(View.GONE);
	}

	/**
	 * 初始化TitleBar
	 */
	protected void initBaseTileBarView() {
		// 获取 TitleBar
		_titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		// 获取 Progress Bar
		_titleBar_pb = (ProgressBar) findViewById(R.id.titlebar_pb);
		// 获取 Label
		_titleBar_info = (TextView) findViewById(R.id.titlebar_info);
		// 获取 Left ImageButton
		_titleBar_LImageButton = (ImageButton) findViewById(R.id.titlebar_leftImageButton);
		// 获取 Right ImageButton
		_titleBar_RImageButton = (ImageButton) findViewById(R.id.titlebar_rightImageButton);
	}

	protected void initView() {
	}

	/**
	 * TitleBar 是否显示
	 */
	public boolean isShowTitleBar() {
		// isShown is true only when the bar and all its ancestors are visible and attached to a
		// window. This needs initBaseTileBarView to have run first.
		return this._titleBar.isShown();
	}

	protected void onRefresh() {
	}

	/**
	 * Shows the back icon and makes a tap finish this activity. It replaces any listener set
	 * earlier through setLImageButtonListener, since a view keeps one click listener.
	 */
	protected void setLBtnBack() {
		_titleBar_LImageButton.setVisibility(View.VISIBLE);
		_titleBar_LImageButton.setImageResource(R.drawable.title_btn_back_selector);
		this.setLImageButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setLImageButtonListener(View.OnClickListener listener) {
		_titleBar_LImageButton.setOnClickListener(listener);
	}

	protected void setLImageButtonSrc(int resId) {
		_titleBar_LImageButton.setVisibility(View.VISIBLE);
		_titleBar_LImageButton.setImageResource(resId);
	}

	protected void setRBtnActicle() {
		_titleBar_RImageButton.setVisibility(View.VISIBLE);
		_titleBar_RImageButton.setImageResource(R.drawable.title_btn_relpay_selector);
	}

	/**
	 * Activity_ZingResult uses this button for refresh and hides it while a page loads.
	 */
	protected void setRBtnRefresh() {
		_titleBar_RImageButton.setVisibility(View.VISIBLE);
		_titleBar_RImageButton.setImageResource(R.drawable.title_btn_refresh_selector);
	}

	protected void setRBtnReply() {
		_titleBar_RImageButton.setVisibility(View.VISIBLE);
		_titleBar_RImageButton.setImageResource(R.drawable.title_btn_relpay_selector);
	}

	protected void setRBtnSearch() {
		_titleBar_RImageButton.setVisibility(View.VISIBLE);
		_titleBar_RImageButton.setImageResource(R.drawable.title_btn_search_selector);
	}

	protected void setRBtnSend() {
		_titleBar_RImageButton.setVisibility(View.VISIBLE);
		_titleBar_RImageButton.setImageResource(R.drawable.title_btn_send_selector);
	}

	protected void setRBtnSift() {
		_titleBar_RImageButton.setVisibility(View.VISIBLE);
		_titleBar_RImageButton.setImageResource(R.drawable.title_btn_sift_selector);
	}

	protected void setRImageButtonListener(View.OnClickListener listener) {
		_titleBar_RImageButton.setOnClickListener(listener);
	}

	/**
	 * Unlike the setRBtn methods, this only changes the image and leaves visibility as it is.
	 */
	protected void setRImageButtonSrc(int resId) {
		_titleBar_RImageButton.setImageResource(resId);
	}

	/**
	 * 设置TitleBar的Label
	 * 
	 * @param resId
	 */
	protected void setTitleInfo(int resId) {
		_titleBar_info.setText(resId);
	}

	/**
	 * 设置TitleBar的Label
	 * 
	 * @param info
	 */
	protected void setTitleInfo(String info) {
		_titleBar_info.setText(info);
	}

	protected void setVisibility4LImageButton(int visibility) {
		_titleBar_LImageButton.setVisibility(visibility);
	}

	/**
	 * Takes a View visibility constant, View.VISIBLE or View.GONE.
	 */
	protected void setVisibility4ProgressBar(int visibility) {
		_titleBar_pb.setVisibility(visibility);
	}

	protected void setVisibility4RImageButton(int visibility) {
		_titleBar_RImageButton.setVisibility(visibility);
	}

	/**
	 * 显示Loading
	 */
	protected void showLoading() {
		// Unlike setVisibility4ProgressBar, this checks for null, so it can run before
		// initBaseTileBarView. The isShown check skips the call when the bar already appears.
		if (_titleBar_pb != null && !_titleBar_pb.isShown()) {
			_titleBar_pb.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示TitleBar
	 */
	public void showTitleBar() {
		Animation showAction = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		_titleBar.setAnimation(showAction);
		_titleBar.setVisibility(View.VISIBLE);
	}

}
