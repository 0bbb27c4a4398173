/*
 * Shows a list of More entries, each row an icon and a name, inflating item_activity once per new
 * row and reusing it through a ViewHolder kept in the view's tag.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallaria.lamashe.HomeMore_Act.More;
import com.zallaria.lamashe.R;

import java.util.List;

public class MoreAdapter extends ArrayAdapter<More> {

	private LayoutInflater mInflater;
	private Context mContext;

	public MoreAdapter(Context ctx, List<More> groupinfo) {
		// Resource and view ID 0 are passed because getView is overridden and builds each row
		// itself.
		super(ctx, 0, 0, groupinfo);
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_activity,
					null);
			holder.groupicon = (ImageView) convertView
					.findViewById(R.id.catefory_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.catefory_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final More info = getItem(position);
		// The icon is set as the view's background, not as its image content.
		holder.groupicon.setBackgroundResource(info.icon);
		holder.title.setText(info.name);
		return convertView;
	}

	class ViewHolder {
		public ImageView groupicon;
		public TextView title;
	}
}
