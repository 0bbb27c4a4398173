/*
 * Shows a friends list with an alphabetical header and an avatar per row, and serves the section
 * index used for fast scrolling. The constructor groups rows by the uppercased first letter of
 * each UserSort's target, or "#" for blank and non-letter targets, and records where each letter
 * first appears; getSections and getPositionForSection read those results. getView repeats the
 * letter test to decide whether a row starts a new section and loads the avatar through an
 * AsyncImageLoader keyed by URL tags.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zallaria.lamashe.R;
import com.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

public class FriendsListAdapter extends BaseAdapter implements SectionIndexer {

	private LayoutInflater inflater;
	private ArrayList<UserSort> list;
	private HashMap<String, Integer> alphaIndexer;// 存分类首字母和对应的position
	private String[] sections;
	private ListView listView = null;
	private Context context = null;
	
	AsyncImageLoader _asyncImageLoader = new AsyncImageLoader();
	
	public FriendsListAdapter(Context context, ListView listView, ArrayList<UserSort> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		alphaIndexer = new HashMap<String, Integer>();
		this.listView = listView;
		this.context = context;
		// 载入每个UserSort的首字母
		for (int i = 0; i < list.size(); i++) {
			// 当前首字母
			String currentStr = getAlpha(list.get(i).target);
			// Only the first index of each letter is kept, so section jumps land right only when
			// the list is already ordered by target; targets bob, Alice, amy, 7x give B→0, A→1,
			// #→3.
			if (!alphaIndexer.containsKey(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
		// 获取首字母的集合
		Set<String> sectionLetters = alphaIndexer.keySet();
		// 用一个ArrayList来存放
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

		// Sorting puts "#" before the letters because '#' has a lower char code than 'A', so the
		// example above yields sections #, A, B.
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		
		sectionList.toArray(sections);
	}

	// 获取English的首字母
	private String getAlpha(String str) {
		String result = "";
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		} else {
			// Only the first non-space character is tested: "  zoe" gives "Z" and "éa" gives "#".
			char str_c = str.trim().substring(0, 1).charAt(0);
			// 正则表达式
			Pattern p = Pattern.compile("^[A-Za-z]+$");
			if (p.matcher("" + str_c).matches()) {
				result = ("" + str_c).toUpperCase();
			} else {
				result = "#";
			}
		}
		return result;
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
	public int getPositionForSection(int section) {
		String letter = sections[section];
		// A section index outside the sections array throws ArrayIndexOutOfBoundsException.
		return alphaIndexer.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Reports section 0 whatever the position.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friendslist_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.friend_alpha);
			holder.name = (TextView) convertView.findViewById(R.id.friend_name);
			holder.photo = (ImageView) convertView.findViewById(R.id.friend_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String tar = list.get(position).weiboUser.getName();
		holder.name.setText(tar);
		
		// 当前的头个字母
		String currentStr = getAlpha(list.get(position).target);
		// 前一个首字母
		String previewStr = (position - 1) >= 0 ? 
				getAlpha(list.get(position - 1).target) : " ";
		// Row 0 compares against a single space, which getAlpha never returns, so the first row
		// always shows its header; later rows show one only when their letter differs from the row
		// above.
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		String imageUrl = list.get(position).weiboUser.getProfile_image_url();
		
		final ImageView imageView = holder.photo;
		// Tagging the photo with its URL lets the load callback find the view by tag and skip it
		// when the row has since been recycled for another URL.
		holder.photo.setTag(imageUrl);
		Drawable cachedImage = _asyncImageLoader.loadDrawable(context, imageUrl, new AsyncImageLoader.ImageCallback() {

			
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				if (imageViewByTag != null&& imageDrawable!=null) {
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
					imageView.setAnimation(animation);
					imageViewByTag.setImageDrawable(imageDrawable);

				}

			}
		});
		if (cachedImage !=null) {
			imageView.setImageDrawable(cachedImage);
		}else{
			// An uncached avatar shows default_img until the load finishes, which also clears any
			// picture left from a recycled row.
			imageView.setImageResource(R.drawable.default_img);
		}					

		return convertView;
	}

	class ViewHolder {

		private TextView alpha;
		private TextView name;
		private ImageView photo;
	}
}
