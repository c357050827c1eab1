/*
 * List adapter for News rows. Each new row view gets a HomeListItemHolder, stored as the view's
 * tag so recycled views reuse it. Every holder created is also kept in holders so release() can
 * release them all together. getView binds the item at the position to the holder, then calls
 * reset on it.
 */
package com.melnorix.bsitaiwan.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnorix.bsitaiwan.Entity.News;
import com.melnorix.bsitaiwan.Holder.HomeListItemHolder;

import java.util.ArrayList;

public class HomeListItemAdapter extends BaseAdapter {

    /**
     * Set only through setDatas or direct assignment; null counts as an empty list.
     */
    public ArrayList<News> datas = null;
    public Activity activity = null;
    private LayoutInflater inflater = null;
    /**
     * Grows by one per freshly inflated row view, not per item, so its size follows how many views
     * the ListView creates.
     */
    public ArrayList<HomeListItemHolder> holders = null;
    News data = null;

    public HomeListItemAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // datas is always null here because nothing has set it yet, so holders always starts as an
        // empty list.
        if (datas != null) {
            holders = new ArrayList<HomeListItemHolder>(datas.size());
        } else {
            holders = new ArrayList<HomeListItemHolder>(0);
        }
    }

    /**
     * Drops the activity and inflater and releases every stored holder. Exceptions are logged, not
     * thrown.
     */
    public void release() {
        try {
            activity = null;
            inflater = null;
            if (holders != null && holders.size() > 0) {
                for (HomeListItemHolder holder : holders) {
                    holder.release();
                }
            }
        } catch (Exception e) {
            Log.e("e1", String.valueOf(e));
        }
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public News getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeListItemHolder holder;
        try {
            if (convertView == null) {
                holder = new HomeListItemHolder(activity);
                convertView = holder.inflate(inflater);
                // Recorded so release() can reach holders that are no longer attached to a visible
                // row.
                holders.add(holder);
            } else {
                holder = (HomeListItemHolder) convertView.getTag();
            }
            // data is overwritten on each call and only holds the last item bound.
            data = getItem(position);
            holder.setData(data, position);
            holder.reset();
            // The tag is set on every call, so a recycled view keeps pointing at its holder.
            convertView.setTag(holder);
        } catch (Exception e) {
            Log.e("e1", String.valueOf(e));
        }
        return convertView;
    }

    public void setDatas(ArrayList<News> datas) {
        this.datas = datas;
    }

}
