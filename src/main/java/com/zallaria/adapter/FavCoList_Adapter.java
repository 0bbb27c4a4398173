/*
 * Shows favourite commodities three to a row, with a day header ("今天" or "N天前") above a row when
 * its first item's age differs from the previous row's. The three images in a row are loaded
 * through one shared AsyncImageLoader, matched to their views by URL tags, and tapping one opens
 * CoDetail_Act with that commodity's id. A scroll listener set in the constructor locks the loader
 * while the list moves, unlocks it when idle, and copies the first visible index onto the
 * MyListView.
 */
package com.zallaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.ui.MyListView;
import com.zallaria.jsonbean.FavItem;
import com.zallaria.lamashe.CoDetail_Act;
import com.zallaria.lamashe.R;
import com.util.AsyncImageLoader;

import java.util.List;

/**
 * the implement of adapter in favlist item
 * */

public class FavCoList_Adapter extends BaseAdapter {
	private LayoutInflater _inflater = null;
	private Context context =null;
	private ListView listView =null;
	private int _dayAgo = -1;
	private List<FavItem> list_items = null;
	/**
	 * One loader per adapter, shared by every row, so the scroll listener's lock and unlock govern
	 * all pending image loads.
	 */
	private AsyncImageLoader _asyncImageLoader = new AsyncImageLoader();
	
	public FavCoList_Adapter(Activity context,List<FavItem> list_items,final MyListView listView){
		_inflater = context.getLayoutInflater();
		this.context = context;
		this.list_items = list_items;
		this.listView= listView;
		// The listener is installed here, so the adapter takes over the list's scroll callbacks
		// for as long as it is attached.
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstItemIndex,
					int visibleItemCount, int totalItemCount) {
				listView.firstItemIndex = firstItemIndex;
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fling and touch-scroll both lock the loader and only SCROLL_STATE_IDLE unlocks
				// it, so images are fetched once the list has stopped.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					_asyncImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					_asyncImageLoader.unlock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					_asyncImageLoader.lock();
					break;
				}
			}});
	}
	/**
	 * set the time controller
	 * */
	private void showTimeControler(int position,ListItemView holder) {
		// A day header shows only when this row's first item differs in days-ago from the previous
		// row's first item, so it does not depend on the order rows are bound in. For example, if
		// the first items are 0, 0 and 2 days old, the rows show "今天", nothing, and "2天前".
		if(getCount()>position){
			int daysAgo=-1;
			// A row number maps to the flat item at position*3; row 2 reads item 6 and compares it
			// with item 3.
			FavItem item=(FavItem)getItem(position*3);
			if (item!=null) {
				daysAgo=item.getDaysAgo();
			}
			int preDaysAgo = -1;
			// Row 0 has no predecessor, so preDaysAgo stays -1 and a header shows unless daysAgo
			// is itself -1.
			if (position*3>0) {
				preDaysAgo=((FavItem)getItem((position-1)*3)).getDaysAgo();
			}
			if (preDaysAgo!=daysAgo) {
				holder.time.setVisibility(View.VISIBLE);
				if (daysAgo == 0) {
					holder.time.setText("今天");
				} else if (daysAgo > 0) {
					holder.time.setText(daysAgo + "天前");
				} else {
					// A negative age hides the header even though it differs from the previous
					// row's age.
					holder.time.setVisibility(View.GONE);
				}
				_dayAgo = daysAgo;
			} else {
				holder.time.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public int getCount() {
		// Only full groups of three count: with 7 favourites, size()/3 is 2, so the seventh item
		// gets no row.
		return list_items.size()/3;
		
	}

	@Override
	public Object getItem(int position) {
		// Takes an index into the flat item list, not a row number; getView and showTimeControler
		// pass position*3 plus 0 to 2.
		return list_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position/3;
	}

	public final class ListItemView{
		private ImageView photo_1;
		private ImageView photo_2;
		private TextView time = null;
		private ImageView photo_3 = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView holder = null;
		if (convertView == null) {
			holder = new ListItemView();
			convertView = _inflater.inflate(R.layout.fav_colist_item, null);
			holder.photo_1 = (ImageView) convertView.findViewById(R.id.favlist_item_img_1);
			
			holder.photo_2 = (ImageView) convertView.findViewById(R.id.favlist_item_img_2);
			
			holder.photo_3 = (ImageView) convertView.findViewById(R.id.favlist_item_img_3);
			
			holder.time = (TextView) convertView.findViewById(R.id.favlist_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}

		showTimeControler(position,holder);
		final ListItemView itemHolder=holder;
		final int position_1=position*3;
		final FavItem item_1 = (FavItem)getItem(position_1);
		if(item_1!=null){
			// String concatenation turns a null photo URL into the text "null", so setTag and
			// loadDrawable always receive a non-null key.
			String imageUrl = "" + item_1.getgCommoditySmallPhoto();
			final ImageView image_1=holder.photo_1;
			// The URL tag lets the callback find this ImageView with findViewWithTag; if the row
			// was recycled for another item its tag has changed and the late image is not placed
			// there.
			image_1.setTag(imageUrl);
			Drawable cachedImage = _asyncImageLoader.loadDrawable(context, imageUrl, new AsyncImageLoader.ImageCallback() {
	
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null&& imageDrawable!=null) {
							imageViewByTag.setImageDrawable(imageDrawable);
							itemHolder.photo_1.setVisibility(View.VISIBLE);
						
					}
				}
			});
			// A non-null return means the drawable was already cached and is shown at once;
			// otherwise the callback fills it in after loading.
			if (cachedImage !=null) {
				image_1.setImageDrawable(cachedImage);
				itemHolder.photo_1.setVisibility(View.VISIBLE);
			}
			// The handler reads list_items at click time using the captured flat index and passes
			// the commodity id as a string extra named "id".
			image_1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
						int id_1 = list_items.get(position_1).getgCommodityID();
						Intent intent=new Intent(context,CoDetail_Act.class);
						intent.putExtra("id", ""+id_1);
						context.startActivity(intent);	
				}});
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space, so the remaining images
			// stay in their columns.
			holder.photo_1.setVisibility(View.INVISIBLE);
		}
		// The second and third slots repeat the first slot's steps at flat indexes position*3+1
		// and position*3+2.
		final int position_2=position*3+1;
		final FavItem item_2 = (FavItem)getItem(position_2);
		if(item_2!=null){
			String imageUrl = "" + item_2.getgCommoditySmallPhoto();
			final ImageView image_2=holder.photo_2;
			image_2.setTag(imageUrl);
			Drawable cachedImage = _asyncImageLoader.loadDrawable(context, imageUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null&& imageDrawable!=null) {
						imageViewByTag.setImageDrawable(imageDrawable);
						itemHolder.photo_2.setVisibility(View.VISIBLE);
					}
				}
			});
			if (cachedImage !=null) {
				image_2.setImageDrawable(cachedImage);
				itemHolder.photo_2.setVisibility(View.VISIBLE);
			}
			image_2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					int id_2= list_items.get(position_2).getgCommodityID();	
					Intent intent=new Intent(context,CoDetail_Act.class);
					intent.putExtra("id", ""+id_2);
					context.startActivity(intent);				
								
				}});
			
		}else{
			holder.photo_2.setVisibility(View.INVISIBLE);
		}
		final int position_3=position*3+2;
		final FavItem item_3 = (FavItem)getItem(position_3);
		if(item_3!=null){
			String imageUrl = "" + item_3.getgCommoditySmallPhoto();
			final ImageView image_3=holder.photo_3;
			image_3.setTag(imageUrl);
			Drawable cachedImage = _asyncImageLoader.loadDrawable(context, imageUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null&& imageDrawable!=null) {
						imageViewByTag.setImageDrawable(imageDrawable);
						itemHolder.photo_3.setVisibility(View.VISIBLE);
					}

				}
			});
			if (cachedImage !=null) {
				image_3.setImageDrawable(cachedImage);
				itemHolder.photo_3.setVisibility(View.VISIBLE);
			}
			image_3.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
						
					int id_3= list_items.get(position_3).getgCommodityID();	
					Intent intent=new Intent(context,CoDetail_Act.class);
					intent.putExtra("id", ""+id_3);
					context.startActivity(intent);				
				}});
		}else{
			holder.photo_3.setVisibility(View.INVISIBLE);
		}
		
		
		return convertView;
	}

}
