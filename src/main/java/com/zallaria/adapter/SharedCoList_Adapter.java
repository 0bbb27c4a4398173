/*
 * Binds share items to a ListView one per row, showing a title, a small photo and a status block.
 * Photos load through an AsyncImageLoader; a late result is placed by finding the ImageView tagged
 * with its URL and fades in with alpha_in. The scroll listener calls lock() only while flinging
 * and unlock() on touch scroll and idle. Items whose getgCommodityIsFanli() is 1 show click counts
 * and an end date, or an ended state; the others show a sale state and the share date.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.ui.MyListView;
import com.zallaria.jsonbean.ShareItem;
import com.zallaria.lamashe.R;
import com.util.AsyncImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 分享商品列表的数据适配器
 */
public class SharedCoList_Adapter extends BaseAdapter
{

	
	private LayoutInflater _inflater;
	private Context context = null;// 存储上下文
	
	/**
	 * Held by reference as passed in, so getCount and getView reflect changes made to that list by
	 * its owner.
	 */
	private List<ShareItem> list_items = null;// 列表数据源
	private ListView listView = null;// 列表视图控件（用于图片加载回调）
	
	private AsyncImageLoader _asyncImageLoader = new AsyncImageLoader();//用于加载图片的异步加载工具
	

	public SharedCoList_Adapter(Context context,List<ShareItem> list_items, final MyListView listView)
	{
			
		this._inflater = LayoutInflater.from(context);
		this.context = context;
		this.listView = listView;
		this.list_items =  list_items;
		
		// Unlike the two-per-row hot list, a touch scroll here unlocks loading, and only a fling
		// locks it.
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
					_asyncImageLoader.unlock();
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

	
	@Override
	public int getCount()
	{

		return list_items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list_items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// One item per row, so the row position is the item ID.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ListItemView listItemView = null;// listitem的视图管理者

		// A new row looks up its child views once and keeps them in a ListItemView set as the
		// row's tag.
		if (convertView == null)
		{
			listItemView = new ListItemView();

			convertView = _inflater.inflate(R.layout.shared_colist_item, null);

			listItemView.shared_title = (TextView) convertView.findViewById(R.id.shared_item_title);

			listItemView.shared_clicked = (TextView) convertView.findViewById(R.id.shared_clicked);
			listItemView.sell_ing = (TextView) convertView.findViewById(R.id.sell_ing);
			listItemView.sell_over = (TextView) convertView.findViewById(R.id.sell_over);

			listItemView.shared_ing = (TextView) convertView.findViewById(R.id.shared_ing);
			listItemView.shared_over = (TextView) convertView.findViewById(R.id.shared_over);

			listItemView.shared_needClick = (TextView) convertView.findViewById(R.id.shared_needClick);
			listItemView.shared_overtime = (TextView) convertView.findViewById(R.id.shared_overtime);

			listItemView.shared_item_photo = (ImageView) convertView.findViewById(R.id.shared_item_photo);

			convertView.setTag(listItemView);
		} else
		{
			listItemView = (ListItemView) convertView.getTag();
		}

		ShareItem currListItem = list_items.get(position);
		String imgUrl = "" + currListItem.getgCommoditySmallPhoto();

		ImageView imgView = listItemView.shared_item_photo;

		// The URL tag lets the callback find the right ImageView even after the row has been
		// recycled for another item.
		imgView.setTag(imgUrl);// 异步加载图片前，在ImageView上设置参数（在此例中为图片的url）

		Drawable cachedImg = _asyncImageLoader.loadDrawable(context, imgUrl, new AsyncImageLoader.ImageCallback()
		{
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl)
			{

				ImageView imgView = null;

				if ((imgView = (ImageView) listView.findViewWithTag(imageUrl)) != null && imageDrawable != null)// 通过tag查找视图，保证图片显示的正确性。
				{
					// The fade-in runs only for images that arrive through the callback; a
					// drawable returned at once is set without animation.
					imgView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_in));
					imgView.setImageDrawable(imageDrawable);
				}

			}
		});
		if (cachedImg != null)
		{
			imgView.setImageDrawable(cachedImg);
		} else
		{
			imgView.setImageResource(R.drawable.ic_launcher);// 图片未载入的时候，显示默认图片
		}

		// All four status labels are hidden first because a recycled row may carry a previous
		// item's status; each branch below then shows exactly one.
		listItemView.shared_over.setVisibility(View.GONE);
		listItemView.shared_ing.setVisibility(View.GONE);
		listItemView.sell_ing.setVisibility(View.GONE);
		listItemView.sell_over.setVisibility(View.GONE);

		if (currListItem.getgCommodityIsFanli() == 1)
		// 互助团
		{
			// These two are shown again here because the other branch hides them.
			listItemView.shared_clicked.setVisibility(View.VISIBLE);
			listItemView.shared_needClick.setVisibility(View.VISIBLE);

			if (currListItem.getgCommodityShareState() == 1)
			// 互助团进行中
			{
				listItemView.shared_ing.setVisibility(View.VISIBLE);

				listItemView.shared_clicked.setText("已经点击" + currListItem.getgCommodityShareNum() + "次"); // 分享
																										// 点击
																										// 次数
				listItemView.shared_needClick.setText("还需点击" + currListItem.getgCommodityFanliNeedNum() + "次,免费得此商品");
																														// 需要
																														// 点击
																														// 次数
				long date_end = Long.parseLong(currListItem.getgCommodityFanliEndDate());
				// The end date string is parsed as epoch milliseconds and formatted in the
				// device's default time zone: 86400000 gives 1970-01-02 in UTC.
				Date date = new Date(date_end);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				listItemView.shared_overtime.setText("截止日期：" + format.format(date));
			} else// 互助团结束
			{

				listItemView.shared_over.setVisibility(View.VISIBLE);
				// The texts are cleared because both views stay visible here and would otherwise
				// keep a recycled row's counts.
				listItemView.shared_needClick.setText("");
				listItemView.shared_clicked.setText("");
				listItemView.shared_overtime.setText("截止日期：已结束");
			}

		} else
		// 非互助团商品
		{
			listItemView.shared_clicked.setVisibility(View.GONE);
			listItemView.shared_needClick.setVisibility(View.GONE);

			// Both sale branches format the share date the same way; only which sale label is
			// shown differs.
			if (currListItem.getgCommodityState() == 1)
			// 自卖中
			{
				listItemView.sell_ing.setVisibility(View.VISIBLE);

				long date_share = Long.parseLong(currListItem.getgCommodityShareDate());
				Date date = new Date(date_share);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				listItemView.shared_overtime.setText("分享时间：" + format.format(date));
			} else// 自卖结束
			{
				listItemView.sell_over.setVisibility(View.VISIBLE);

				long date_share = Long.parseLong(currListItem.getgCommodityShareDate());
				Date date = new Date(date_share);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				listItemView.shared_overtime.setText("分享时间：" + format.format(date));
			}
		}
		
		listItemView.shared_title.setText(currListItem.getgCommodityTitle());

		return convertView;
	}

	/***
	 * 该类用于管理listitem布局中的各控件
	 */
	public final class ListItemView
	{

		/**
		 * Child views for one row, found once when the row is inflated.
		 */
		private TextView shared_title = null;

		private TextView shared_clicked; // 分享被点击的次数（互助团专属）

		private TextView sell_ing; // 自卖中（非互助团专属）

		private TextView sell_over; // 自卖结束（非互助团专属）

		private TextView shared_ing; // 互助团进行中（互助团专属）

		private TextView shared_over; // 互助团结束（互助团专属）

		private TextView shared_needClick; // 互助团尚需点击次数（互助团专属）

		private TextView shared_overtime; // 截止时间

		private ImageView shared_item_photo = null;
	}
}
