/*
 * Shows a grid of shortcut tiles, each pairing a label and icon with a prebuilt Intent, and starts
 * that Intent when a tile is tapped. The tiles labelled ActivityName_2, ActivityName_3 and
 * ActivityName_4 need a logged-in user. For these tiles the account is added as gogID before
 * launch; without a login, a login guide dialog is shown instead.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zallaria.adapter.MoreAdapter;
import com.util.DialogUtil;
import com.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多
 */
public class HomeMore_Act extends BaseTitleBarActivity implements
		AdapterView.OnItemClickListener {

	private GridView mGridView;

	private List<More> mMroes;

	/**
	 * Holds one tile's label, icon resource and target Intent. The Intent is built once in
	 * initView and reused on every tap, so extras put on it remain from one tap to the next.
	 */
	public class More {

		public More(String name, int icon, Intent intent) {
			this.name = name;
			this.icon = icon;
			this.mIntent = intent;
		}

		public String name;
		public int icon;
		public Intent mIntent;

	}

	/** 热门 */
	private final String ActivityName_1 = "热门";

	/** 我的喜爱 */
	private final String ActivityName_2 = "我的喜爱";

	/** 周边辣妈 */
	private final String ActivityName_3 = "周边辣妈";

	/** 个人中心 */
	private final String ActivityName_4 = "个人中心";

	/** 二维码 */
	private final String ActivityName_5 = "二维码";

	/** 设置 */
	private final String ActivityName_6 = "设置";

	@Override
	protected void initView() {

		setContentView(R.layout.home_more_act);

		initBaseTileBarView();

		super.setTitleInfo("更多");

		// The list order is the grid order, so onItemClick reads this list directly at the tapped
		// position.
		mMroes = new ArrayList<HomeMore_Act.More>();
		mMroes.add(new More(ActivityName_1, R.drawable.btn_hot_selector,
				new Intent(this, HomeHot_Act.class)));
		mMroes.add(new More(ActivityName_2, R.drawable.btn_fav_selector,
				new Intent(this, HomeFav_Act.class)));
		mMroes.add(new More(ActivityName_3, R.drawable.btn_local_selector,
				new Intent(this, Activity_Follow.class)));
		mMroes.add(new More(ActivityName_4, R.drawable.btn_user_selector,
				new Intent(this, Activity_UserCenter.class)));
		mMroes.add(new More(ActivityName_5, R.drawable.btn_scan_selector,
				new Intent(this, Activity_ZxingGuide.class)));
		mMroes.add(new More(ActivityName_6, R.drawable.btn_setup_selector,
				new Intent(this, HomeSetup_Act.class)));

		MoreAdapter mAdapter = new MoreAdapter(mContext, mMroes);

		this.mGridView = (GridView) findViewById(R.id.grid_list);

		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(this);

		super.initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		Intent intent = mMroes.get(position).mIntent;

		PreferencesUtil util = new PreferencesUtil(mContext);

		// Login gating compares labels by their text, so changing a label constant changes which
		// tiles require login.
		if (ActivityName_4.equals(mMroes.get(position).name)
				|| ActivityName_2.equals(mMroes.get(position).name)
				|| ActivityName_3.equals(mMroes.get(position).name)) {
			if (util.checkUser()) {
				intent.putExtra("gogID", util.getAccount());

				if (ActivityName_3.equals(mMroes.get(position).name)) {
					// Only the ActivityName_3 tile adds MODE_Local for Activity_Follow.
					intent.putExtra(Activity_Follow.MODE, Activity_Follow.MODE_Local);
				}
				startActivity(intent);

			} else {
				DialogUtil.LoginGuide_Dialog(mContext,
						MainTabAct._tabHost);
			}
		} else {
			startActivity(intent);
		}

	}

}
