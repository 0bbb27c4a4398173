/*
 * Shows forum articles in a list by inflating the group row layout and filling only its name field
 * with each article's title. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaria.lamashe.R;
import com.zallaria.object.Bbs_Article;
import com.util.AsyncImageLoader;

import java.util.ArrayList;

public class BbsArticleAdapter extends ArrayAdapter<Bbs_Article> {
	
	private LayoutInflater mInflater;
	
	private AsyncImageLoader mAsyncImageLoader;
	
	private Context mContext;
	
	private ListView mListView;

	public BbsArticleAdapter(Context context, ArrayList<Bbs_Article> groups,ListView listView) {
		// Passing 0 as the layout and text resource works only because getView is overridden and
		// ArrayAdapter never inflates a row itself.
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

			view = mInflater.inflate(R.layout.item_grouplist, null);

			holder.groupicon = (ImageView) view.findViewById(R.id.groupicon);

			holder.groupname = (TextView) view.findViewById(R.id.groupname);

			holder.groupdesc = (TextView) view.findViewById(R.id.groupdesc);

		
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();

		}
		// getItem comes from ArrayAdapter and reads the list given to the constructor.
		final Bbs_Article bbsItem = this.getItem(position);

		holder.groupname.setText(bbsItem.title);

		return view;
	}
	
	/**
	 * Only groupicon, groupname and groupdesc are looked up; the other fields stay null.
	 */
	class ViewHolder {
		public ImageView groupicon;

		public TextView groupname;
		
		public TextView groupdesc;

		public TextView Date;
		
		public TextView Fav;
		
		public ImageView[] groupicons=new ImageView[4];
	
	}
}
