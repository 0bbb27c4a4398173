/*
 * Binds user-center topic items to rows of item_usercentertopiclist: title, group name, update
 * time formatted as MM/dd HH:mm, and reply and view counts. Each row is inflated once and then
 * reused through a ViewHolder kept in the view's tag. Each item's uptime string must parse as a
 * long for its row to bind.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaria.lamashe.R;
import com.zallaria.object.UserCenter_Topic;
import com.util.ToolBox;

import java.util.ArrayList;

/**
 * 个人中心的帖子列表
 */
public class UserCenter_TopicAdapter extends ArrayAdapter<UserCenter_Topic> {

	private LayoutInflater mInflater;

	private ListView mListView;

	public UserCenter_TopicAdapter(Context context, ArrayList<UserCenter_Topic> topics, ListView listView) {
		// The resource and text view ids are 0 because getView inflates its own layout; the given
		// list is the adapter's backing list.
		super(context, 0, 0, topics);
		this.mInflater = LayoutInflater.from(context);
		this.mListView = listView;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params of the XML root are not applied.
			view = mInflater.inflate(R.layout.item_usercentertopiclist, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.groupname = (TextView) view.findViewById(R.id.groupname);
			holder.addtime = (TextView) view.findViewById(R.id.addtime);
			holder.count_comment = (TextView) view.findViewById(R.id.count_comment);
			view.setTag(holder);
		} else {
			// A recycled row keeps the holder it got when first inflated, so no findViewById is
			// needed on each bind.
			holder = (ViewHolder) view.getTag();
		}
		UserCenter_Topic item = this.getItem(position);
		holder.title.setText(item.title);
		holder.groupname.setText(item.groupname);
		// uptime: 最后更新时间(毫秒)的字符串
		holder.addtime.setText(ToolBox.getFormatDate(Long.parseLong(item.uptime), "MM/dd HH:mm"));
		// The counts are joined as they are: 3 replies and 120 views give "回复 3 / 浏览 120".
		holder.count_comment.setText("回复 " + item.count_comment + " / 浏览 " + item.count_view);
		return view;
	}

	/**
	 * One holder per inflated row, holding that row's four TextViews.
	 */
	class ViewHolder {
		public TextView title;
		public TextView groupname;
		public TextView addtime;
		public TextView count_comment;
	}
}
