/*
 * Feeds a Gallery with one full-size image per topic and repeats the topic list by reporting a
 * huge count and folding each position back with a modulo. Each getView call builds a new
 * ImageView, tags it with the image URL and asks the async loader for the picture. A cached
 * picture is shown at once; otherwise a default drawable stays until the loader's callback finds
 * the view by its tag and swaps the image in.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zallaria.jsonbean.Topic;
import com.zallaria.lamashe.R;
import com.util.AsyncImageLoader;

import java.util.List;

/**
 * ************************
 *
 * @ClassName: AdvGalleryAdapter
 * @Description:画廊适配器
 * *************************
 */
public class AdvGalleryAdapter extends BaseAdapter {

    Context context = null;

    Gallery gallery = null;

    public List<Topic> topics = null;


    public int _currPosition;

    private com.util.AsyncImageLoader asyncImageLoader;

    public AdvGalleryAdapter(Context context, List<Topic> aTopics, Gallery g) {
        this.context = context;

        this.topics = aTopics;

        gallery = g;

        asyncImageLoader = new com.util.AsyncImageLoader();
    }

    /**
     * Maps a gallery position onto the topic list: position 7 with 3 topics gives index 1. An
     * empty list makes the modulo throw ArithmeticException.
     */
    public int calculate4Position(int currPosition) {
        return currPosition % topics.size();
    }

    public int getCount() {

        // The near-endless count lets the gallery keep scrolling while calculate4Position wraps
        // each position into the list.
        return Integer.MAX_VALUE;

    }

    public Object getItem(int currPosition) {
        return this.topics.get(currPosition);
    }

    public long getItemId(int currPosition) {

        return currPosition;
    }

    public View getView(int currPosition, View convertView, ViewGroup parent) {
        _currPosition = currPosition;

        int index = calculate4Position(_currPosition);

        final Topic topic = topics.get(index);

        ImageView imageView = new ImageView(context);

        String imageUrl = "" + topic.getgCommodityTopicPhoto();

        imageView.setTag(imageUrl);

        Drawable cacheImage = asyncImageLoader.loadDrawable(context, imageUrl,
                new com.util.AsyncImageLoader.ImageCallback() {

                    public void imageLoaded(Drawable imageDrawable,
                                            String imageUrl) {

                        // The lookup goes through the gallery by URL tag rather than through the
                        // local view, so a drawable that arrives late lands only on a view that
                        // still carries that URL.
                        ImageView imageViewByTag = (ImageView) gallery
                                .findViewWithTag(imageUrl);

                        if (imageViewByTag != null && imageDrawable != null) {

                            imageViewByTag.setImageDrawable(imageDrawable);

                            notifyDataSetChanged();

                        }

                    }

                });

        if (cacheImage != null) {
            imageView.setImageDrawable(cacheImage);
        } else {

            imageView.setImageResource(R.drawable.topic_default);

        }

        imageView.setAdjustViewBounds(true);

        Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
                Gallery.LayoutParams.FILL_PARENT,
                Gallery.LayoutParams.FILL_PARENT);

        imageView.setLayoutParams(layoutParams);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return imageView;

    }

}
