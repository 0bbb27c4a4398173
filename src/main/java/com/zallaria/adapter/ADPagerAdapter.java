/*
 * Serves a fixed list of prebuilt views to a ViewPager. instantiateItem attaches the view for a
 * position and returns that same view as the page key, isViewFromObject matches keys by identity,
 * and destroyItem detaches the view again.
 */
package com.zallaria.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * ************************
 *
 * @ClassName: ADPagerAdapter
 * @Description:幻灯片适配器
 * *************************
 */
public class ADPagerAdapter extends PagerAdapter {

    /**
     * Pages shown by the pager.
     */
    private ArrayList<View> mArrayList = null;

    /**
     * @param list pages shown by the pager
     */
    public ADPagerAdapter(ArrayList<View> list) {
        mArrayList = list;
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public void startUpdate(View arg0) {
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView(mArrayList.get(arg1));
    }


    /**
     * Inserts the page at child index 0 and returns the view itself, so the key later passed to
     * isViewFromObject is the view and the identity comparison holds.
     */
    @Override
    public Object instantiateItem(View arg0, int arg1) {

        ((ViewPager) arg0).addView(mArrayList.get(arg1), 0);
        return mArrayList.get(arg1);
    }

}
