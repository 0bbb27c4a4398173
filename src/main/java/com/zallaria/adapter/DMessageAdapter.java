/*
 * Binds a list of Iyou_Message items into rows of the item_commentlist layout, showing each
 * message's content and a "MM/dd HH:mm" time with the icon and comment count hidden. getView
 * reuses recycled rows through a ViewHolder kept as the row's tag, and isEnabled makes rows whose
 * messageType is "other" unselectable.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallaria.lamashe.R;
import com.zallaria.object.Iyou_Message;
import com.util.AsyncImageLoader;
import com.util.ToolBox;

import java.util.List;

public class DMessageAdapter extends ArrayAdapter<Iyou_Message> {

	private LayoutInflater mInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private Context mContext;
	private View mListView;

	public DMessageAdapter(Context context, List<Iyou_Message> objects, View listView) {
		super(context, 0, 0,objects);
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoader =new AsyncImageLoader();
		mContext=context;
		mListView=listView;
	}

	/**
	 * Rows whose messageType equals "other" report disabled, so the list treats them as not
	 * clickable; a null messageType counts as enabled because the constant sits on the left of
	 * equals.
	 */
	@Override
	public boolean isEnabled(int position) {
		Iyou_Message item=getItem(position);
		return !"other".equals(item.messageType);
	}

	public View getView(int position, View view, ViewGroup aparent) {
		ViewHolder holder;
		// Inflating and looking up child views happens only for a new row; a recycled view already
		// carries its ViewHolder as tag, so those lookups are skipped.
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
		Iyou_Message item=getItem(position);
		// Visibility is set on every bind rather than only at inflate time, because a recycled row
		// keeps whatever state it last had.
		holder.groupicon.setVisibility(View.GONE);
		holder.title.setText(item.content);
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
