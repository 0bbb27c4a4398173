/*
 * Lists private-message conversations as item_commentlist rows with the sender's avatar, name,
 * message text and a formatted time. The avatar loads through ToolBox.imageLoad with a
 * default_user fallback, and tapping it starts Activity_UserCenter for that sender's gogID. Rows
 * are recycled through a ViewHolder kept as the view tag.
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
import com.zallaria.object.Iyou_PrivateMessage;
import com.util.AsyncImageLoader;
import com.util.ToolBox;

import java.util.List;

public class DPrivateMessageAdapter extends ArrayAdapter<Iyou_PrivateMessage> {

	private LayoutInflater mInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private Context mContext;
	private ViewGroup mListView;

	public DPrivateMessageAdapter(Context context, List<Iyou_PrivateMessage> objects, ViewGroup listView) {
		super(context, 0, 0,objects);
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoader =new AsyncImageLoader();
		mContext=context;
		mListView=listView;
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
		Iyou_PrivateMessage item=getItem(position);
		// The list view and the adapter's single loader are passed so the loaded avatar can be
		// placed into this row; default_user is the drawable used when no image is available.
		ToolBox.imageLoad(mListView, holder.groupicon, mAsyncImageLoader, item.gHeadImg, mContext,R.drawable.default_user);
		// The id is copied into a final local so the listener captures this item's value; the
		// listener is replaced on every bind, so a recycled row opens the user it now shows rather
		// than the one it showed before.
		final String userid =item.gogID;
		holder.groupicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent(mContext, Activity_UserCenter.class);
				i.putExtra("gogID", userid);
				mContext.startActivity(i);
			}
		});
		// The title view holds the sender name, while the view with id username holds the message
		// content.
		holder.title.setText(item.username);
		holder.username.setText(item.content);
		holder.count_comment.setVisibility(View.GONE);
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
