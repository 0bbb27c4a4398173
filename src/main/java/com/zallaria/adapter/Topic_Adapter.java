/*
 * Binds a list of Position2Switch entries to colist_item rows of a MyListView, showing photo,
 * title, like count and rebate marker, with a like toggle per row. Its code matches
 * SwitchList_Adapter except that the detail screen receives the list position under index2topic.
 * The constructor's scroll listener copies the first visible index into the list view and holds
 * the image loader's lock from touch scroll or fling until the list is idle. getView recycles rows
 * through ListItemView and requests photos asynchronously, matching late results to rows by URL
 * tag. Like taps update the row and model before AsyncLikeUpdate reports back.
 */
package com.zallaria.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.ui.MyListView;
import com.zallaria.jsonbean.Position;
import com.zallaria.jsonbean.Position2Switch;
import com.zallaria.lamashe.BaseTitleBarActivity;
import com.zallaria.lamashe.CoDetail_Act;
import com.zallaria.lamashe.R;
import com.util.AsyncImageLoader;
import com.util.AsyncLikeUpdate;
import com.util.DialogUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.util.List;

public class Topic_Adapter extends BaseAdapter {
	
	/**
	 * Static and reassigned by each constructor call, so it refers to the data list of the latest
	 * adapter of this class; it is the same object as _items.
	 */
	public static List<Position2Switch> list_items;
	private LayoutInflater _inflater;
	/**
	 * Per-adapter loader, shared by the scroll listener's lock calls and getView's image requests.
	 */
	private AsyncImageLoader _asyncImageLoader = new AsyncImageLoader();
	private AsyncLikeUpdate _asyncLikeUpdate = new AsyncLikeUpdate();
	private List<Position2Switch> _items;
	/**
	 * Used by callbacks to find rows by tag after they may have been recycled.
	 */
	private ListView listView;
	private BaseTitleBarActivity _act;

	public Topic_Adapter(BaseTitleBarActivity act, List<Position2Switch> data,
			MyListView listView) {
		_inflater = LayoutInflater.from(act);
		_act = act;
		this.listView = listView;
		list_items = data;
		// Both fields take the caller's list by reference, so all three names refer to one list.
		_items = data;

		// setting the event_listener of the listview
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Copies the first visible position into the MyListView field on each scroll
				// event.
				listView.firstItemIndex = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Dragging and flinging lock the loader and only the idle state unlocks it.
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
			}
		});
	}

	// 设置喜爱按钮的监听器，更新显示信息
	private void setLikeListener(final TextView like, final int position, Position item) {

		// The commodity ID tag is what the request callback searches for; rebinding a recycled row
		// overwrites it.
		like.setTag(item.getgCommodityID());

		final int commodityID = item.getgCommodityID();

		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The login check comes first and shows the guide dialog; the connectivity check
				// follows, and both return before the button is disabled.
				if (!new PreferencesUtil(_act).checkUser()) {
					DialogUtil.LoginGuide_Dialog(_act);
					return;
				}
				if (!ToolBox.isConnectivity(_act, true)) {
					return;
				}
				
				// Blocks repeat taps; it becomes clickable again only on a successful response
				// while the tagged view is still in the list.
				like.setClickable(false);
				
				// Reads the current liked flag by position at tap time rather than from the
				// bind-time item.
				boolean isLike = _items.get(position).isgCommodityIsLiked();
				
				// Unlike path: 7 likes shows "6人喜爱" with the unliked icon, the model count becomes
				// 6, the flag becomes false, and action code 0 is sent.
				if (isLike) {
					Position p = _items.get(position).getData();
					((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.like_un, 0, 0, 0);
					((TextView) v).setText((p
							.getgCommodityLikeNum() - 1)
							+ "人喜爱");
					notifyDataSetChanged();
					p.setgCommodityLikeNum(p
							.getgCommodityLikeNum() - 1);
					_items.get(position)
							.setgCommodityIsLiked((isLike) ? false : true);
					
					// On success the callback confirms that a view tagged with the ID is still
					// attached, then re-enables v and refreshes.
					_asyncLikeUpdate.likeUpdate(_act, commodityID, 0, new AsyncLikeUpdate.LikeCallback() {
						
						@Override
						public void likeUpdate(boolean ok, int commodityID) {
							TextView likeV = (TextView) listView.findViewWithTag(commodityID);
							if (ok && likeV != null) {
								v.setClickable(true);
								notifyDataSetChanged();
							}
							
						}
					});
				} else {
					// Like path: 7 likes shows "8人喜爱" with the highlighted icon, the model count
					// becomes 8, the flag becomes true, and action code 1 is sent.
					Position p = _items.get(position).getData();
					((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.like_hl, 0, 0, 0);
					((TextView) v).setText((p
							.getgCommodityLikeNum() + 1)
							+ "人喜爱");
					notifyDataSetChanged();
					p.setgCommodityLikeNum(p
							.getgCommodityLikeNum() + 1);
					_items.get(position)
							.setgCommodityIsLiked((isLike) ? false : true);
					_asyncLikeUpdate.likeUpdate(_act, commodityID, 1, new AsyncLikeUpdate.LikeCallback() {
						
						@Override
						public void likeUpdate(boolean ok, int commodityID) {
							TextView likeV = (TextView) listView.findViewWithTag(commodityID);
							if (ok && likeV != null) {
								v.setClickable(true);
								notifyDataSetChanged();
							}
							
						}
					});
				}
			}
		});
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the row ID, so IDs shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ListItemView holder = null;

		// New rows look up their children once into the holder; reused rows read the holder from
		// the view tag.
		if (convertView == null) {
			holder = new ListItemView();

			convertView = _inflater.inflate(R.layout.colist_item, null);

			holder.info = (TextView) convertView
					.findViewById(R.id.colist_item_info);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.colist_item_photo);
			holder.like = (TextView) convertView
					.findViewById(R.id.colist_item_like);
			// 返利
			holder.fanli = (ImageView) convertView
					.findViewById(R.id.colist_item_fanli_img);
			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}

		// Rebound on each call so the click carries this row's current position.
		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToolBox.isConnectivity(_act, true)) {
					return;
				}
				Intent i = new Intent(_act, CoDetail_Act.class);
				// The commodity ID is sent as a string and the position under index2topic.
				i.putExtra("id",
						"" + _items.get(position).getData().getgCommodityID());
				i.putExtra("index2topic", position);
				_act.startActivity(i);
			}
		});

		// 加载图片
		Position p = _items.get(position).getData();
		// Concatenation guarantees a non-null string key even if the photo field is null.
		String imageUrl = "" + p.getgCommodityBigPhoto();

		// The callback matches on this URL tag, so an image arriving after the row was rebound to
		// another URL is not shown in it.
		holder.photo.setTag(imageUrl);

		// A cached drawable is returned directly; on null the default image is shown until the
		// callback, if it finds the tagged view, fades the image in.
		Drawable cacheImage = _asyncImageLoader.loadDrawable(_act, imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageView = (ImageView) listView
								.findViewWithTag(imageUrl);

						if (imageView != null) {
							if (imageDrawable != null) {
								Animation anim = AnimationUtils.loadAnimation(
										_act, R.anim.alpha_in);
								imageView.setAnimation(anim);
								imageView.setImageDrawable(imageDrawable);
							}
						}
					}
				});

		if (cacheImage != null) {
			holder.photo.setImageDrawable(cacheImage);
		} else {
			holder.photo.setImageResource(R.drawable.default_img);
		}
		// 设置图片高度
		FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) holder.photo
				.getLayoutParams();
		// Sets the photo height from the item's dp value converted to pixels, independent of image
		// loading.
		rl.height = ToolBox.dip2px(_act, p.getgCommodityBigPhotoHeight());
		holder.photo.setLayoutParams(rl);
		// 是否显示返利
		if (p.getgCommodityIsFanli() == 1) {
			// A flag value of 1 shows the rebate marker and its background; anything else hides
			// the marker completely.
			holder.fanli.setVisibility(View.VISIBLE);
			holder.photo.setBackgroundResource(R.drawable.img_bg_fen);
		} else {
			holder.fanli.setVisibility(View.GONE);
			holder.photo.setBackgroundResource(R.drawable.img_bg);
		}
		holder.info.setText(p.getgCommodityTitle());
		holder.like.setText(p.getgCommodityLikeNum() + "人喜爱");
		// Replaces the like view's tag and click listener for this position.
		setLikeListener(holder.like, position, p);
		
		// The icon is set from the model flag each time, clearing any state left on a recycled
		// row.
		if (_items.get(position).isgCommodityIsLiked()) {
			holder.like.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.like_hl, 0, 0, 0);
		} else {
			holder.like.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.like_un, 0, 0, 0);
		}
		return convertView;
	}

	public final class ListItemView {
		private TextView like = null;
		private TextView info = null;
		private ImageView photo = null;
		private ImageView fanli = null;
	}
}
