/*
 * Binds commodity entries to rows of a custom list view, each row showing a photo sized from the
 * entry, a title, an optional badge and a like counter. The entry list is held in a static field,
 * so the last constructed adapter decides what every instance and the like handler read. Scrolling
 * pauses the async image loader and the idle state resumes it. A tap on the photo opens a detail
 * screen, and a tap on the like counter updates the entry at once and then reports the change
 * through AsyncLikeUpdate.
 */
package com.zallaria.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.ui.MyListView;
import com.zallaria.jsonbean.Position;
import com.zallaria.lamashe.BaseTitleBarActivity;
import com.zallaria.lamashe.CoDetail_Act;
import com.zallaria.lamashe.R;
import com.util.AsyncImageLoader;
import com.util.AsyncLikeUpdate;
import com.util.DialogUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.util.List;

public class AllCoList_Adapter extends BaseAdapter {

	private LayoutInflater _inflater=null;
	
	private BaseTitleBarActivity _act;
	
	public static List<Position> list_items;
	
	private AsyncImageLoader _asyncImageLoader=new AsyncImageLoader();
	
	private AsyncLikeUpdate _asyncLikeUpdate=new AsyncLikeUpdate();

	private ListView listView;

	/**   
	 *   
	 * @param activity
	 * @param list_items
	 * @param listView
	 */
	@SuppressWarnings("static-access")
	public AllCoList_Adapter(BaseTitleBarActivity activity,List<Position> list_items,final MyListView listView) {
		_inflater = LayoutInflater.from(activity);  
		
		 _act=activity;
		
		this.listView=listView;
		
		this.list_items=list_items;

		// Touch scrolling and flinging lock the image loader and the idle state unlocks it, so
		// loads are held back while rows move; onScroll copies the first visible index into the
		// MyListView field.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						_asyncImageLoader.unlock();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
						_asyncImageLoader.lock();
			    	break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						_asyncImageLoader.lock();
				break;
	
				default:
					break;
				}

			}
			
			@Override
			public void onScroll(AbsListView view, int firstItemIndex,
					int visibleItemCount, int totalItemCount) {
				
				listView.firstItemIndex=firstItemIndex;
			}
		});
	}
	
	/**   
	 *   
	 * @param tv_like
	 * @param position
	 */
	private void setLikeListener(TextView tv_like,final int position,final Position currBean){
		
		// The commodity ID becomes the view's tag so each server callback can find the like view
		// again with findViewWithTag, which returns null once the row has been rebound to another
		// entry.
		tv_like.setTag(currBean.getgCommodityID());
		
		final int commodityID=currBean.getgCommodityID();
		
		tv_like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				// A user who fails the stored-login check only sees the login guide dialog;
				// without connectivity the tap does nothing further.
				if(!new PreferencesUtil(_act).checkUser()){
					
					DialogUtil.LoginGuide_Dialog(_act);
					
				}else{
		            if(!ToolBox.isConnectivity(_act, true)){
		                
		            	return;
		                
					}
					
		             // Clicks stay disabled until a callback reports success and still finds the
		             // tagged view; only then is the view made clickable again.
		             v.setClickable(false);
		             
		             boolean isLiked=currBean.isgCommodityIsLiked();
		             
		             // The change is applied before the server answers. For example, a liked entry
		             // with 10 likes shows 9, stores 9, flips to unliked and sends 0; the other
		             // branch adds one and sends 1.
		             if(isLiked){
		            	 
			            // Reads the entry again from the shared static list by position, shadowing
			            // the parameter of the same name.
			            final Position currBean=list_items.get(position);
			            
			             ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_hl, 0, 0, 0);
		            	 
			            ((TextView)v).setText((currBean.getgCommodityLikeNum()-1)+"\u4EBA\u559C\u7231");
			                        
						notifyDataSetChanged();
						
						currBean.setgCommodityLikeNum(currBean.getgCommodityLikeNum()-1);
						
						currBean.setgCommodityIsLiked(!isLiked);
		            	
						 _asyncLikeUpdate.likeUpdate(_act, commodityID, 0, new AsyncLikeUpdate.LikeCallback() {
							
							@Override
							public void likeUpdate(boolean isSuccess, int commodityID) {

								 TextView tv=(TextView)listView.findViewWithTag(commodityID);
								 
								 if (isSuccess && tv!=null) {
									 v.setClickable(true);

									 notifyDataSetChanged();
								}
							}
						});//end of likeUpdate
            	  
             }else{
            	 
            	 final Position currBean=list_items.get(position);
            	    
					 ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_un, 0, 0, 0);
            	 
					((TextView)v).setText((currBean.getgCommodityLikeNum()+1)+"\u4EBA\u559C\u7231");
						
					notifyDataSetChanged();
					
					currBean.setgCommodityLikeNum(currBean.getgCommodityLikeNum()+1);
					
					currBean.setgCommodityIsLiked(!isLiked);
					
					 _asyncLikeUpdate.likeUpdate(_act, commodityID, 1, new AsyncLikeUpdate.LikeCallback() {
						
						@Override
						public void likeUpdate(boolean isSuccess, int commodityID) {

							 TextView tv=(TextView)listView.findViewWithTag(commodityID);
							 if (isSuccess && tv!=null) {
								 v.setClickable(true);
								 notifyDataSetChanged();
							}
						}
					});//end of likeUpdate
            	 
             }
		
				}
			}
		});
	}
	
	@Override
	public int getCount() {
		
		return list_items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ListItemView listItemView = null; 
		
		if (convertView == null) {
			
			listItemView = new ListItemView(); 
			
			convertView = _inflater.inflate(R.layout.colist_item, null);
			
			listItemView.info=(TextView)convertView.findViewById(R.id.colist_item_info);

			listItemView.photo=(ImageView)convertView.findViewById(R.id.colist_item_photo);
			
			listItemView.like=(TextView)convertView.findViewById(R.id.colist_item_like);
			
			listItemView.fanli=(ImageView)convertView.findViewById(R.id.colist_item_fanli_img);
			
			convertView.setTag(listItemView);
			
		} else {
			
			listItemView = (ListItemView)convertView.getTag(); 
			
		}
		
		listItemView.photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(ToolBox.isConnectivity(_act, true)){
					
					Intent i =new Intent(_act,CoDetail_Act.class);
					
					// The detail screen receives the commodity ID as a string and the row position
					// under index2all.
					i.putExtra("id", ""+list_items.get(position).getgCommodityID());
					i.putExtra("index2all",position);
					
					_act.startActivity(i);
					
				}
			}
		});
		
		
		final Position currPosition=list_items.get(position);
		
		String imageUrl=currPosition.getgCommodityBigPhoto()+"";
		
		/**
		 * 设置tag
		 */
		final ImageView iv=listItemView.photo;
		
		// Tagging the ImageView with its URL lets the loader callback find it through the list; a
		// recycled row gets a new tag here, so a late image for its old entry no longer matches.
		iv.setTag(imageUrl);
		
		
		Drawable cacheImage=_asyncImageLoader.loadDrawable(_act, imageUrl, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {

				 ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				 
				 if (imageViewByTag != null && imageDrawable!=null) {
					 
					 imageViewByTag.setAnimation(AnimationUtils.loadAnimation(_act,R.anim.alpha_in));
					 
					 imageViewByTag.setImageDrawable(imageDrawable);
					 
				}

			}
		});
		
		// A cached drawable is shown at once; otherwise the placeholder stays until the callback
		// fades the loaded image in.
		if (cacheImage != null) {
			
			listItemView.photo.setImageDrawable(cacheImage);
			
		}else {
			
			listItemView.photo.setImageResource(R.drawable.default_img);
			
		}

		 /**
		  * ******************动态设置高度****************
		  */
		FrameLayout.LayoutParams LP = (FrameLayout.LayoutParams)iv.getLayoutParams();
		
		// The photo height comes from the entry in dp and is converted to pixels, so rows vary in
		// height with their image.
		LP.height = ToolBox.dip2px(_act, currPosition.getgCommodityBigPhotoHeight());
		
		iv.setLayoutParams(LP);
		
		// A value of 1 shows the badge and its matching background; any other value hides the
		// badge without keeping its space.
		if(currPosition.getgCommodityIsFanli()==1){
			
			listItemView.fanli.setVisibility(View.VISIBLE);
			
			listItemView.photo.setBackgroundResource(R.drawable.img_bg_fen);
			
		}else{
			
			listItemView.fanli.setVisibility(View.GONE);
			
			listItemView.photo.setBackgroundResource(R.drawable.img_bg);
			
		}
		
		listItemView.info.setText(currPosition.getgCommodityTitle());
		
		listItemView.like.setText(currPosition.getgCommodityLikeNum()+"\u4EBA\u559C\u7231");

		// A new listener is set on every bind so the handler captures the current position and
		// entry of a recycled row.
		setLikeListener(listItemView.like,position,currPosition);
		
		
		// The like icon is reset from the stored flag on every bind, because a recycled row
		// otherwise keeps the icon of its previous entry.
		boolean isLiked=currPosition.isgCommodityIsLiked();
	             
            if(isLiked){
            	 
            	listItemView.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_hl, 0, 0, 0);
            	
		    }
			else 
			{
              listItemView.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_un, 0, 0, 0);
			}
            
		return convertView;
	}
	
	 /**
	  * Caches the four child views of a row in the row's tag so rebinding skips findViewById.
	  */
	 public final class ListItemView{    
			    private TextView like=null;
			    
			    private TextView info = null;  
			    
			    private ImageView photo=null;
			    
			    private ImageView fanli=null;
	 }

}
