/*
 * Lists forum posts and replies, each row showing the author's avatar, a title or body text, the
 * author name, the comment count and a formatted time. The avatar is loaded through
 * ToolBox.imageLoad with the shared AsyncImageLoader and a default user drawable. Tapping the
 * avatar opens the user center screen for that author's gogID.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaria.lamashe.Activity_UserCenter;
import com.zallaria.lamashe.R;
import com.zallaria.object.Bbs_Comment;
import com.util.AsyncImageLoader;
import com.util.ToolBox;

import java.util.ArrayList;

public class BbsCommentAdapter extends ArrayAdapter<Bbs_Comment> {
	
	private LayoutInflater mInflater;
	
	private AsyncImageLoader mAsyncImageLoader;
	
	private Context mContext;
	
	private ListView mListView;

	public BbsCommentAdapter(Context context, ArrayList<Bbs_Comment> groups,ListView listView) {
		super(context, 0, 0, groups);
		this.mInflater = LayoutInflater.from(context);
		this.mAsyncImageLoader = new AsyncImageLoader();
		mContext=context;
		this.mListView=listView;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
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

			holder = (ViewHolder) view.getTag();

		}
		final Bbs_Comment bbsItem = this.getItem(position);

		ToolBox.imageLoad(this.mListView, holder.groupicon, mAsyncImageLoader, bbsItem.userhead, mContext, R.drawable.default_user);

		
		// The ID is copied into a final local so the click listener captures this row's value, not
		// whatever the recycled holder shows later.
		final String userid=bbsItem.gogID;
		holder.groupicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,Activity_UserCenter.class);
				System.out.println("---userid--->"+userid);
				i.putExtra("gogID", userid);
				mContext.startActivity(i);
			}
		});
		
		// A row with a title and no content counts as a top-level post and shows its comment
		// count. Any other case shows the content and hides the count, including when both fields
		// are empty or both are set.
		if(!ToolBox.isEmpty(bbsItem.title) && ToolBox.isEmpty(bbsItem.content)){
			holder.title.setText(bbsItem.title);
			holder.count_comment.setVisibility(View.VISIBLE);
		}else{
			holder.title.setText(bbsItem.content);
			holder.count_comment.setVisibility(View.GONE);//回复的话不显示评论数
		}
		holder.username.setText(bbsItem.username);
		holder.count_comment.setText(String.valueOf(bbsItem.count_comment));
		// ToolBox.getFormatDate renders the time as month/day with a 24-hour clock.
		holder.addtime.setText(ToolBox.getFormatDate(bbsItem.addtime, "MM/dd HH:mm"));
		return view;
	}
	
	class ViewHolder {
		public ImageView groupicon;

		public TextView title;
		
		public TextView username;
		
		public TextView addtime;

		public TextView count_comment;
	
	}
}
