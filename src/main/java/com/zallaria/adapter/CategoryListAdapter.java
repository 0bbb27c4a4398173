/*
 * Binds category items to grid cells that show an icon, a name and a description. Each cell's icon
 * is requested from an async loader keyed by the item's image URL. A cached image is shown at
 * once; otherwise the launcher icon stays until the callback finds the view by its URL tag in the
 * container passed to the constructor and fades the image in.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallaria.jsonbean.CategoryItem;
import com.zallaria.lamashe.R;
import com.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
	
	private ArrayList<CategoryItem> list;

	private LayoutInflater inflater;
	
	private Context context;

	private AsyncImageLoader _asyncImageLoader = new AsyncImageLoader();
	
	private View listView;

	
	/**   
	 *   
	 * @param context
	 * @param list
	 * @param listView
	 */ 
	public CategoryListAdapter(Context context,List<CategoryItem> list,View listView) {

		inflater = LayoutInflater.from(context);
		
		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException here.
		this.list = (ArrayList<CategoryItem>)list;
		
		this.context=context;
		
		this.listView=listView;
	}
	
	@Override
	public int getCount() {

		return list.size();
		
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
		
	}

	@Override
	public long getItemId(int position) {

		return position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView holder;
		
		if (convertView == null) {
			
			holder = new ListItemView();
			
			convertView = inflater.inflate(R.layout.item_catefory_grid, null);
			
			holder.name = (TextView) convertView.findViewById(R.id.catefory_name);
			
			holder.info=(TextView)convertView.findViewById(R.id.catefory_info);

			holder.icon=(ImageView)convertView.findViewById(R.id.catefory_icon);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ListItemView) convertView.getTag();
			
		}
		
		String imageUrl =""+ list.get(position).getTagImage();
		
		final ImageView iv=holder.icon;
		
		// Retagging the recycled ImageView with the new URL means an image still loading for the
		// cell's previous item no longer finds this view.
		iv.setTag(imageUrl);
		
		Drawable cacheImage=_asyncImageLoader.loadDrawable(context, imageUrl, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {

				// The search runs from the outer container, so it returns the first view carrying
				// an equal URL tag, and nothing when the cell has scrolled away or been retagged.
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				
				if (imageViewByTag != null && imageDrawable!=null) {
					
					imageViewByTag.setAnimation(AnimationUtils.loadAnimation(context,R.anim.alpha_in));
					
					imageViewByTag.setImageDrawable(imageDrawable);
					
				}
			}
		});
		
		if (cacheImage != null) {
			
			iv.setImageDrawable(cacheImage);
			
		} else {
			iv.setImageResource(R.drawable.ic_launcher);
		}

		holder.info.setText(list.get(position).getDescription());
		
		holder.name.setText(list.get(position).getTagName());
			
		return convertView;
		
	}
	
	
	 class ListItemView{    
		    
		    private TextView name = null;
		    
		    private TextView info = null;  
		    
		    private ImageView icon=null;
		    
	 }

}
