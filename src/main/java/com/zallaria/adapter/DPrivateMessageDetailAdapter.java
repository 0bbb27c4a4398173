/*
 * Renders a private-message conversation as chat bubbles: messages sent by the logged-in account
 * use the right-side views of item_message_left and all others the left-side views. The account id
 * is read once from PreferencesUtil in the constructor and compared with each message's gogID in
 * getView. Avatars load through ToolBox.imageLoad with a default_user fallback, and recycled rows
 * reuse a ViewHolder kept as the tag.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallaria.lamashe.R;
import com.zallaria.object.Iyou_PrivateMessage;
import com.util.AsyncImageLoader;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.util.List;

public class DPrivateMessageDetailAdapter extends ArrayAdapter<Iyou_PrivateMessage> {

	private LayoutInflater mInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private Context mContext;
	private ViewGroup mListView;
	/**
	 * Account of the current user, fixed at construction; an account change after the adapter is
	 * built is not picked up.
	 */
	private String userid;

	public DPrivateMessageDetailAdapter(Context context, List<Iyou_PrivateMessage> objects, ViewGroup listView) {
		super(context, 0, 0,objects);
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoader =new AsyncImageLoader();
		mContext=context;
		mListView=listView;
		userid =new PreferencesUtil(mContext).getAccount();
	}

	public View getView(int position, View view, ViewGroup aparent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_message_left, null);
			holder.layout = (LinearLayout) view.findViewById(R.id.layout_l);
			holder.groupicon = (ImageView) view.findViewById(R.id.groupicon);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.addtime = (TextView) view.findViewById(R.id.addtime);
			holder.layout_r = (LinearLayout) view.findViewById(R.id.layout_r);
			holder.groupicon_r = (ImageView) view.findViewById(R.id.groupicon_r);
			holder.content_r = (TextView) view.findViewById(R.id.content_r);
			holder.addtime_r = (TextView) view.findViewById(R.id.addtime_r);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		Iyou_PrivateMessage item=getItem(position);
		// Each item's gogID must be non-null because equals is called on it; a match with the
		// stored account puts the message on the right.
		if(item.gogID.equals(userid)){
			// All four visibilities are set in both branches because a recycled row may last have
			// shown the other side; setting only the visible pair would leave a stale bubble on
			// screen.
			holder.groupicon_r.setVisibility(View.VISIBLE);
			holder.layout_r.setVisibility(View.VISIBLE);
			holder.groupicon.setVisibility(View.GONE);
			holder.layout.setVisibility(View.GONE);
			ToolBox.imageLoad(mListView, holder.groupicon_r, mAsyncImageLoader, item.gHeadImg, mContext,R.drawable.default_user);
			holder.content_r.setText(item.content);
			holder.addtime_r.setText(ToolBox.getFormatDate(item.addtime,"MM/dd HH:mm"));
		}else{
			// Messages from anyone else fill the left-side avatar, content and time, with the
			// right side hidden.
			holder.groupicon.setVisibility(View.VISIBLE);
			holder.layout.setVisibility(View.VISIBLE);
			holder.groupicon_r.setVisibility(View.GONE);
			holder.layout_r.setVisibility(View.GONE);
			ToolBox.imageLoad(mListView, holder.groupicon, mAsyncImageLoader, item.gHeadImg, mContext,R.drawable.default_user);
			holder.content.setText(item.content);
			holder.addtime.setText(ToolBox.getFormatDate(item.addtime,"MM/dd HH:mm"));
		}
		
		return view;
	}

	class ViewHolder {
		public LinearLayout layout;
		public ImageView groupicon;
		public TextView content;
		public TextView addtime;
		public LinearLayout layout_r;
		public ImageView groupicon_r;
		public TextView content_r;
		public TextView addtime_r;
	}
}
