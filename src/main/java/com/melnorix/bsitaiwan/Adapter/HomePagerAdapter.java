/*
 * Pager adapter whose pages are the subcategories of one selected Category. The field position
 * picks the category in datas, while the position parameters of the pager methods pick a
 * subcategory inside it. Each page inflates the home_list layout and fills its ListView with that
 * subcategory's news from NewsTable through a new HomeListItemAdapter. A tap on a row passes the
 * matching News to homePage.showConent.
 */
package com.melnorix.bsitaiwan.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Db.NewsTable;
import com.melnorix.bsitaiwan.Entity.Category;
import com.melnorix.bsitaiwan.Entity.News;
import com.melnorix.bsitaiwan.Entity.SubCategory;
import com.melnorix.bsitaiwan.R;

import java.util.ArrayList;

public class HomePagerAdapter extends PagerAdapter {

    private HomePage homePage = null;
    private ArrayList<Category> datas = null;
    /**
     * Index of the selected category in datas; the constructor sets it to 0 and setPosition
     * changes it.
     */
    private int position = -1;

    public HomePagerAdapter(HomePage activity) {
        this.homePage = activity;
        position = 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: with category 1 selected, page 2 gets datas[1].SubCategories[2].title.
        return datas.get(this.position).SubCategories.get(position).title;
    }

    @Override
    public int getCount() {
        // Null datas or a null subcategory list both give zero pages.
        int size = 0;
        if (datas != null) {
            if (datas.get(position).SubCategories != null) {
                return datas.get(position).SubCategories.size();
            } else {
                return size;
            }
        } else {
            return size;
        }
    }

    public SubCategory getData(int position) {
        SubCategory subCategory = null;
        // Returns null when the selected category has no subcategory list.
        if (datas.get(this.position).SubCategories != null) {
            subCategory = datas.get(this.position).SubCategories.get(position);
        }
        return subCategory;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final FrameLayout frameLayout = (FrameLayout) homePage.getLayoutInflater().inflate(R.layout.home_list, null);
        ListView listView = (ListView) frameLayout.findViewById(R.id.list);
        // The news list is read from NewsTable each time a page is created, so a recreated page
        // shows the table's current rows.
        final ArrayList<News> newses = NewsTable.getInstance().getNewsesBySubCat(datas.get(this.position).SubCategories.get(position).id);
        // Each page gets its own row adapter bound to its own news list.
        HomeListItemAdapter adapter = new HomeListItemAdapter(homePage);
        listView.setAdapter(adapter);
        adapter.setDatas(newses);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int _position, long id) {
                // _position indexes the same newses list captured for this page, so it matches the
                // row tapped.
                homePage.showConent(newses.get(_position));
            }
        });
        frameLayout.setTag(position);
        container.addView(frameLayout, 0);
        return frameLayout;
    }

    public void setDatas(ArrayList<Category> datas) {
        this.datas = datas;
    }

    /**
     * Only changes the selected category. Callers need notifyDataSetChanged for the page count and
     * titles to follow.
     */
    public void setPosition(int _position) {
        position = _position;
    }

    public int getPosition() {
        return position;
    }
}
