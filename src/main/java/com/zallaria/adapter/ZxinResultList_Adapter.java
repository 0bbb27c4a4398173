package com.zallaria.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.custom.ui.MyListView;
import com.zallaria.jsonbean.Position2Switch;
import com.zallaria.lamashe.BaseTitleBarActivity;
import com.zallaria.lamashe.CoDetail_Act;
import com.zallaria.lamashe.R;
import com.util.ToolBox;

import java.util.List;

/**
 * The commodities of a scanned code's answer, bound to colist_item as SwitchList_Adapter binds
 * them; a photo opens CoDetail_Act with the commodity alone, as no list of CoDetail_Act's follows
 * this one, and the like count only shows.
 */
public class ZxinResultList_Adapter extends SwitchList_Adapter {
	private BaseTitleBarActivity _act;

	public ZxinResultList_Adapter(BaseTitleBarActivity act,
			List<Position2Switch> data, MyListView listView) {
		super(act, data, listView);
		_act = act;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.colist_item_like).setOnClickListener(null);
		view.findViewById(R.id.colist_item_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToolBox.isConnectivity(_act, true)) {
					return;
				}
				Intent i = new Intent(_act, CoDetail_Act.class);
				i.putExtra("id", "" + ((Position2Switch) getItem(position)).getData().getgCommodityID());
				_act.startActivity(i);
			}
		});
		return view;
	}
}
