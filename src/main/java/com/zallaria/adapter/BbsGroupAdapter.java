/*
 * Lists forum groups with a group icon, name, description and up to four member avatars in fixed
 * slots. Rows are recycled through a ViewHolder held in the view's tag, and every image goes
 * through ToolBox.imageLoad with one shared loader and a default user drawable.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaria.lamashe.R;
import com.zallaria.object.Bbs_Group;
import com.util.AsyncImageLoader;
import com.util.ToolBox;

import java.util.ArrayList;

public class BbsGroupAdapter extends ArrayAdapter<Bbs_Group> {
	
	private LayoutInflater mInflater;
	
	private AsyncImageLoader mAsyncImageLoader;
	
	private Context mContext;
	
	private ListView mListView;

	public BbsGroupAdapter(Context context, ArrayList<Bbs_Group> groups,ListView listView) {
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

			//head icon
			holder.groupicons[0] = (ImageView) view.findViewById(R.id.groupicon1);
			holder.groupicons[1] = (ImageView) view.findViewById(R.id.groupicon2);
			holder.groupicons[2] = (ImageView) view.findViewById(R.id.groupicon3);
			holder.groupicons[3] = (ImageView) view.findViewById(R.id.groupicon4);
			
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();

		}
		// getItem reads the group from the list given to the ArrayAdapter constructor.
		final Bbs_Group bbsItem = this.getItem(position);

		ToolBox.imageLoad(this.mListView, holder.groupicon, mAsyncImageLoader, bbsItem.groupicon, mContext, R.drawable.default_user);

		// All four slots are hidden first, because a recycled row still shows the avatars of the
		// entry it held before.
		for(int i=0; i<4; i++){
			holder.groupicons[i].setVisibility(View.GONE); 
		}

		// show at most four member avatars
		 if(bbsItem.groupusers != null && bbsItem.groupusers.size() > 0){
			 
			int max = 4;
		 
		 
		 	// Clamps the count to the four slots: 6 members give max 4, while 2 members give max 2
		 	// and slots 3 and 4 stay hidden.
		 	max = (bbsItem.groupusers.size() > 4) ? 4 : bbsItem.groupusers.size();  
		 
			for(int i=0; i<max; i++){
				// A member with an empty head image leaves its slot hidden, so the visible avatars
				// can skip a slot.
				if(!TextUtils.isEmpty(bbsItem.groupusers.get(i).gHeadimg)){
					holder.groupicons[i].setVisibility(View.VISIBLE); 
					ToolBox.imageLoad(this.mListView, holder.groupicons[i], mAsyncImageLoader, bbsItem.groupusers.get(i).gHeadimg, mContext, R.drawable.default_user);
				}
			} 
		 }

		holder.groupname.setText(bbsItem.groupname);
		holder.groupdesc.setText(bbsItem.groupdesc);

		return view;
	}
	
	/**
	 * Date and Fav are not filled in this adapter; groupicons holds the four avatar slots, indexed
	 * like the member list.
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
