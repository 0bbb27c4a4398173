/*
 * Binds a list of commodities to a ListView two per row, filling a left and a right cell each with
 * an image, a like count and a like toggle. Rows are inflated once and then recycled, with their
 * child views kept in a ListItemView stored as the row's tag. Images come from an AsyncImageLoader
 * that is locked while the user touches or flings the list and unlocked once it is idle. An image
 * that arrives later is placed by finding the ImageView tagged with its URL. Tapping a like label
 * updates the item and the label at once and then sends the change through AsyncLikeUpdate, while
 * tapping an image opens CoDetail_Act with that item's index and ID.
 */
package com.zallaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.ui.MyListView;
import com.zallaria.jsonbean.CommodityInfo_Mid;
import com.zallaria.lamashe.CoDetail_Act;
import com.zallaria.lamashe.R;
import com.util.AsyncImageLoader;
import com.util.AsyncLikeUpdate;
import com.util.AsyncLikeUpdate.LikeCallback;
import com.util.DialogUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.util.List;

/**
 * 热卖商品列表的数据适配器（每行显示两个商品）
 */
public class HotCoList_Adapter extends BaseAdapter
{

	private LayoutInflater _inflater = null;
	private Context context = null;// 存储上下文
	/**
	 * Static, so every instance shares one list and each constructor call replaces it; getView,
	 * the click listeners and the like callbacks all read this field when they run, not when they
	 * were created.
	 */
	public static List<CommodityInfo_Mid> list_items = null;// 列表数据源
	/**
	 * Callbacks search this view with findViewWithTag instead of holding the row's view, because
	 * by the time a load finishes that view may have been recycled for another item.
	 */
	private ListView listView = null;// 列表视图控件（用于图片加载回调）
	private AsyncImageLoader _asyncImageLoader = new AsyncImageLoader();// 用于加载图片的异步加载工具
	private AsyncLikeUpdate _asyncLikeUpdate = new AsyncLikeUpdate();// “赞”或“取消赞”操作更新到服务器的异步处理工具

	public HotCoList_Adapter(Activity context,List<CommodityInfo_Mid> list_items, MyListView listView)
	{
			

		this._inflater = context.getLayoutInflater();
		this.context = context;
		this.listView = listView;
		
		HotCoList_Adapter.list_items = list_items;

		// Setting this replaces any scroll listener set earlier on the same list view; it records
		// the first visible index on the MyListView and calls lock() on touch scroll and fling and
		// unlock() only when the list goes idle.
		listView.setOnScrollListener(new OnScrollListener()
		{
			public void onScroll(AbsListView view, int firstItemIndex, int visibleItemCount, int totalItemCount)
			{
				listView.firstItemIndex = firstItemIndex;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					_asyncImageLoader.lock();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					_asyncImageLoader.lock();
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					_asyncImageLoader.unlock();
					break;
				default:
					break;
				}
			}
		});
	}


	// 对控件设置点击事件（用于“赞”或“取消赞”操作）
	private void setLikeListener(TextView view, final int postion, final CommodityInfo_Mid currListItem)
	{
		// The tag is the boxed commodity ID. The like callback finds this view again with
		// findViewWithTag, which compares by equals, so the callback's commodityID must be the same ID.
		view.setTag(currListItem.getgCommodityID());// 设置tag，用于回调时判断
		// The ID is captured when the row is bound and is what gets sent to the server on click.
		final int goodsID = currListItem.getgCommodityID();
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// A user who is not logged in only sees the login guide dialog; without
				// connectivity the click does nothing.
				if (!new PreferencesUtil(context).checkUser())
				{
					DialogUtil.LoginGuide_Dialog(context);
				} else if (ToolBox.isConnectivity(context, true))
				{
					// The label stays unclickable until a callback reports success for a view
					// still found in the list, so repeated taps cannot send a second request while
					// one is pending.
					v.setClickable(false);// 在获取服务器响应之前使按钮不能被点击
					
					// Read before the toggle below flips it, this picks the direction: liked means
					// unlike and sends 0, not liked means like and sends 1.
					final boolean isLike = currListItem.isgCommodityIsLiked();

					if (isLike)// 取消赞
					{
						// The label text is computed from the count before the model changes: with
						// 5 likes, unliking shows 4 and then stores 4 on the item, so a later
						// rebind shows the same 4.
						CommodityInfo_Mid currItem = list_items.get(postion);
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_un, 0, 0, 0);// 即时的视觉表现
						((TextView) v).setText((currItem.getgCommodityLikeNum() - 1) + "人喜爱");
						HotCoList_Adapter.this.notifyDataSetChanged();

						// The model is changed as well as the view so that a rebind after
						// notifyDataSetChanged or scrolling shows the new state rather than the
						// old one.
						currItem.setgCommodityLikeNum(currItem.getgCommodityLikeNum() - 1);// 执行“取消赞”操作，对象属性也要作相应修改
						currItem.setgCommodityIsLiked(!isLike);
						_asyncLikeUpdate.likeUpdate(context, goodsID, 0, new LikeCallback()
						{
							@Override
							public void likeUpdate(boolean result, int commodityID)
							{
								TextView likeView = null;
								// The label is looked up by its commodity ID tag; the branch runs
								// only if that label is still in the list and the server result is
								// true.
								if ((likeView = (TextView) listView.findViewWithTag(commodityID)) != null && result)
								{
									v.setClickable(true);// 仅在有效调用后，使按钮能够被点击
									HotCoList_Adapter.this.notifyDataSetChanged();
								}
							}
						});
					} else
					// 赞
					{
						// Mirror of the unlike branch: with 5 likes the label shows 6, and the
						// item then stores 6 and liked = true.
						CommodityInfo_Mid currItem = list_items.get(postion);
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_hl, 0, 0, 0);// 即时的视觉表现
						((TextView) v).setText((currItem.getgCommodityLikeNum() + 1) + "人喜爱");
						HotCoList_Adapter.this.notifyDataSetChanged();

						currItem.setgCommodityLikeNum(currItem.getgCommodityLikeNum() + 1);// 执行“赞”操作，对象属性也要作相应修改
						currItem.setgCommodityIsLiked(!isLike);
						_asyncLikeUpdate.likeUpdate(context, goodsID, 1, new LikeCallback()
						{
							@Override
							public void likeUpdate(boolean result, int commodityID)
							{
								TextView likeView = null;
								if ((likeView = (TextView) listView.findViewWithTag(commodityID)) != null && result)
								{
									v.setClickable(true);// 仅在有效调用后，使按钮能够被点击
									HotCoList_Adapter.this.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Each row holds two items, so the row count is half the list size, rounded up. 6 items give 3
	 * rows, and 7 items give 4, the last with its right cell empty.
	 */
	public int getCount()
	{

		// An empty list gives (0 + 1) >> 1 = 0 rows.
		return (list_items.size() + 1) >> 1;
	}

	public Object getItem(int position)
	{
		// Indexed by item, not by row: getView passes the item indexes 2 * row and 2 * row + 1.
		return list_items.get(position);
	}

	public long getItemId(int position)
	{
		// Shifting right by one maps positions 0 and 1 to 0, and 2 and 3 to 1.
		return position>>1;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ListItemView listItemView = null;// listitem的视图管理者

		// Only a newly inflated row runs findViewById; a recycled row gets its ListItemView back
		// from the tag.
		if (convertView == null)
		{
			listItemView = new ListItemView();

			convertView = _inflater.inflate(R.layout.hot_colist_item, null);
			listItemView.photo_1 = (ImageView) convertView.findViewById(R.id.hotlist_item_img_1);
			listItemView.photo_2 = (ImageView) convertView.findViewById(R.id.hotlist_item_img_2);

			listItemView.like_1 = (TextView) convertView.findViewById(R.id.hotlist_item_like_1);
			listItemView.like_2 = (TextView) convertView.findViewById(R.id.hotlist_item_like_2);

			convertView.setTag(listItemView);
		} else
		{
			listItemView = (ListItemView) convertView.getTag();
		}
		// Row 3 shows items 6 and 7; with 7 items it shows item 6 alone.
		int position_1 = position * 2;// 左边item的索引

		// The left index is always below the list size, because the row count rounds up.
		CommodityInfo_Mid currListItem_0 = (CommodityInfo_Mid) getItem(position_1);

		// ------------------第一个item布局------------------------------------
		String imgUrl_0 = "" + currListItem_0.getgCommodityMiddlePhoto();
		ImageView imgView_0 = listItemView.photo_1;
		// The URL tag is what the load callback searches for; retagging a recycled ImageView here
		// means an image still loading for its old item no longer finds it.
		imgView_0.setTag(imgUrl_0);

		// A drawable returned right away is shown at once; null means the callback runs later, and
		// default_img is shown until then.
		Drawable cachedImg_0 = _asyncImageLoader.loadDrawable(context, imgUrl_0, new AsyncImageLoader.ImageCallback()
		{
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl)
			{

				ImageView imgView = null;

				// findViewWithTag compares tags with equals, so any ImageView whose tag is an
				// equal URL string matches.
				if ((imgView = (ImageView) listView.findViewWithTag(imageUrl)) != null && imageDrawable != null)// 通过tag查找视图，保证图片显示的正确性。
				{
					imgView.setImageDrawable(imageDrawable);
				}

			}
		});
		if (cachedImg_0 != null)
		{
			imgView_0.setImageDrawable(cachedImg_0);
		} else
		{
			imgView_0.setImageResource(R.drawable.default_img);// 图片未载入的时候，显示默认图片
		}

		TextView likeView_0 = listItemView.like_1;
		likeView_0.setText(currListItem_0.getgCommodityLikeNum() + "人喜爱");
		// The tag and click listener are replaced on every bind, so a recycled label acts for its
		// current item.
		setLikeListener(likeView_0, position_1, currListItem_0);

		// The icon is set from the model on every bind because a recycled row may still show the
		// previous item's state.
		if (currListItem_0.isgCommodityIsLiked())
		{
			likeView_0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_hl, 0, 0, 0);// 用于计算迭代数据后的视觉呈现
		} else
		{
			likeView_0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_un, 0, 0, 0);// 用于计算迭代数据后的视觉呈现
		}

		// --------------------------------------------------------------------------
		// image的点击响应
		listItemView.photo_1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The ID is read from the shared list by index when clicked, not from the item
				// captured at bind time.
				int currItem_ID = list_items.get(position_1).getgCommodityID();

				Intent it = new Intent(context, CoDetail_Act.class);
				// index2hot carries the item's index in list_items, and id carries its commodity
				// ID as a string.
				it.putExtra("index2hot", position_1);
				it.putExtra("id", "" + currItem_ID);
				context.startActivity(it);
			}
		});

		// ------------------------------------------------------------
		final int position_2 = position * 2 + 1;// 右边item的索引
		// 商品数为奇数时,最后一行的右边没有商品,留空
		int rightVisibility = position_2 < list_items.size() ? View.VISIBLE : View.INVISIBLE;
		// INVISIBLE keeps the empty cell's space in the layout, and visibility is reset on every
		// bind because a recycled row may last have been the odd final row.
		listItemView.photo_2.setVisibility(rightVisibility);
		listItemView.like_2.setVisibility(rightVisibility);
		if (rightVisibility != View.VISIBLE)
		{
			// With 7 items, row 3 returns here after binding item 6 only.
			return convertView;
		}

		CommodityInfo_Mid currListItem_1 = (CommodityInfo_Mid) getItem(position_2);
		// ------------------第二个item布局------------------------------------

		String imgUrl_1 = "" + currListItem_1.getgCommodityMiddlePhoto();
		ImageView imgView_1 = listItemView.photo_2;
		imgView_1.setTag(imgUrl_1);

		// Same load-and-tag steps as the left cell, keyed by the right item's URL.
		Drawable cachedImg_1 = _asyncImageLoader.loadDrawable(context, imgUrl_1, new AsyncImageLoader.ImageCallback()
		{
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl)
			{

				ImageView imgView = null;

				if ((imgView = (ImageView) listView.findViewWithTag(imageUrl)) != null && imageDrawable != null)// 通过tag查找视图，保证图片显示的正确性。
				{
					imgView.setImageDrawable(imageDrawable);
				}

			}
		});
		if (cachedImg_1 != null)
		{
			imgView_1.setImageDrawable(cachedImg_1);
		} else
		{
			imgView_1.setImageResource(R.drawable.default_img);// 图片未载入的时候，显示默认图片
		}

		TextView likeView_1 = listItemView.like_2;
		likeView_1.setText(currListItem_1.getgCommodityLikeNum() + "人喜爱");
		// position_2 is passed so the like click reads the right-hand item from list_items.
		setLikeListener(likeView_1, position_2, currListItem_1);

		if (currListItem_1.isgCommodityIsLiked())
		{
			likeView_1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_hl, 0, 0, 0);// 用于计算迭代数据后的视觉呈现
		} else
		{
			likeView_1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_un, 0, 0, 0);// 用于计算迭代数据后的视觉呈现
		}

		listItemView.photo_2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int currItem_ID = list_items.get(position_2).getgCommodityID();

				Intent it = new Intent(context, CoDetail_Act.class);
				it.putExtra("index2hot", position_2);
				it.putExtra("id", "" + currItem_ID);
				context.startActivity(it);
			}
		});

		return convertView;
	}

	/***
	 * 该类用于管理listitem布局中的各控件
	 */
	public final class ListItemView
	{

		/**
		 * Child views of one row, found once when the row is inflated and reused on every rebind.
		 */
		private TextView like_1; // 左边item的喜爱控件

		private ImageView photo_1; // 左边item的大图控件

		private TextView like_2 = null; // 右边item的喜爱控件

		private ImageView photo_2 = null; // 右边item的大图控件
	}
}
