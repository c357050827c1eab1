/*
 * Pager adapter that shows one full-size, center-cropped image per Banner, loaded from its media
 * address through Universal Image Loader. Tapping a page opens the banner's url with an
 * ACTION_VIEW intent when that url is not empty. setDatas swaps the list and shows a placeholder
 * background on the pager when the list is null or empty. Each page's key object is its own
 * ImageView.
 */
package com.melnorix.bsitaiwan.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnorix.bsitaiwan.Entity.Banner;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.R;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {

    private ArrayList<Banner> datas = null;
    private Activity activity = null;

    public BannerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so plain identity identifies a page.
        return (view == object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager calls no instantiateItem before setDatas.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.i("test", "test instantiateItem[position=" + String.valueOf(position) + "]");
        ImageView imageView = new ImageView(activity);
        // displayImage loads asynchronously, so the view can appear empty until the image arrives.
        ImageLoader.getInstance().displayImage(datas.get(position).media, imageView);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Fill-parent size with CENTER_CROP fills the whole page and crops whichever edges
        // overflow.
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured, but datas is read when the tap happens. After setDatas
                // replaces the list, a tap reads the new list's entry at that index.
                if (!T.isNullOrEmpty(datas.get(position).url)) {
                    final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(datas.get(position).url));
                    activity.startActivity(viewIntent);
                }
            }
        });
        imageView.setTag(position);
        // Inserted at index 0 of the container; the tag records which banner index the view shows.
        container.addView(imageView, 0);
        return imageView;
    }

    /**
     * Only swaps the list and the background. Callers still need notifyDataSetChanged for the
     * pager to pick up a new count.
     */
    public void setDatas(ViewPager viewPager, final ArrayList<Banner> datas) {
        this.datas = datas;
        if (datas != null && datas.size() > 0) {
            viewPager.setBackground(null);
        } else {
            viewPager.setBackgroundResource(R.drawable.banner);
        }
    }

    public Banner getData(int position) {
        // Throws if the list is null or the position is out of range.
        return datas.get(position);
    }
}
