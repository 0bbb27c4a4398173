/*
 * Shows a feed of Dynamic entries in item_commentlist rows with the poster's avatar, name, info
 * text and formatted time, and opens Activity_UserCenter for the poster's gogID when the avatar is
 * tapped. Avatars go through ToolBox.imageLoad using the list view passed to the constructor and
 * one AsyncImageLoader shared by all rows. Rows are recycled through a ViewHolder stored as the
 * view tag.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallaria.lamashe.Activity_UserCenter;
import com.zallaria.lamashe.R;
import com.zallaria.object.Dynamic;
import com.util.AsyncImageLoader;
import com.util.ToolBox;

import java.util.List;

public class DynamicAdapter extends ArrayAdapter<Dynamic> {

	private LayoutInflater mInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private Context mContext;
	/**
	 * Must be a ViewGroup at runtime, because getView casts it to ViewGroup for the image loader;
	 * any other View type makes that cast throw ClassCastException.
	 */
	private View mListView;

	public DynamicAdapter(Context context, List<Dynamic> objects, View listView) {
		super(context, 0, 0,objects);
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoader =new AsyncImageLoader();
		mContext=context;
		mListView=listView;
	}

	/**
	 * Returns true for every position, so all feed rows are clickable whatever their feedtype.
	 */
	@Override
	public boolean isEnabled(int position) {
		Dynamic item=getItem(position);
		if("friend".equals(item.feedtype)){
		}
		return true;
	}

	public View getView(int position, View view, ViewGroup aparent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_commentlist, null);
			holder.groupicon = (ImageView) view.findViewById(R.id.groupicon);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.username = (TextView) view.findViewById(R.id.username);
			holder.addtime = (TextView) view.findViewById(R.id.addtime);
			holder.count_comment = (TextView) view.findViewById(R.id.count_comment);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		Dynamic item=getItem(position);
		ToolBox.imageLoad((ViewGroup) mListView, holder.groupicon, mAsyncImageLoader, item.userhead, mContext);
		// Captured as a final local so the listener, reset on each bind, opens the user of the
		// item this row now shows.
		final String userid=item.gogID;
		holder.groupicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent(mContext, Activity_UserCenter.class);
				i.putExtra("gogID", userid);
				mContext.startActivity(i);
			}
		});
		holder.title.setText(item.info);
		// The comment-count view is hidden on every bind, so this feed never shows a count.
		holder.count_comment.setVisibility(View.GONE);
		holder.username.setText(item.username);
		holder.addtime.setText(ToolBox.getFormatDate(item.addtime,"MM/dd HH:mm"));
		return view;
	}

	class ViewHolder {
		public TextView title;
		public ImageView groupicon;
		public TextView username;
		public TextView addtime;
		public TextView count_comment;
	}
}
