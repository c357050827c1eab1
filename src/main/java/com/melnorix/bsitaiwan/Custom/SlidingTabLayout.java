/*
 * Builds one TextView tab per adapter page inside a private LinearLayout strip and keeps that
 * strip in step with a ViewPager. The pager's scroll and select callbacks call select, which
 * stores the position and the fractional offset, scrolls the strip and invalidates it. The strip's
 * onDraw reads that shared state to draw dividers and a sliding underline. Tabs exist only after
 * setViewPager gets a pager that has an adapter, and nothing is drawn until a TabColorizer is set.
 */
package com.melnorix.bsitaiwan.Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip over a ViewPager: one tab a page, titled by the adapter's page title.
 * Tapping a tab selects its page, and the indicator follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * onDraw asks for a divider color for every tab except the last, and for an indicator color at
     * the selected position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager = null;
    private TabColorizer tabColorizer = null;
    /**
     * Only select writes these, and TabStrip.onDraw reads them; the offset is the fraction, from 0
     * up to but not including 1, of the way toward the next tab.
     */
    private int selectedPosition = 0;
    private float selectionOffset = 0f;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            select(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            select(position, 0f);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to this view's width when the tabs are narrower, so
        // each tab's weight of 1 can share out the spare space.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // The old pager is unhooked first; otherwise it would keep moving this strip after a new
        // pager is set.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageChangeListener);

        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // Syncs the indicator to the pager's current page, because no scroll callback has arrived
        // yet.
        select(viewPager.getCurrentItem(), 0f);
    }

    private void select(int position, float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        tabStrip.invalidate();
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Scrolls so that the point the offset of the way through the tab sits at the left
            // edge. For example, a tab at left 200 with width 100 and offset 0.5 scrolls to 250. A
            // position with no tab skips the scroll.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: at density 1.5, dp(3) is 4.5 and gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            // Without this flag a LinearLayout with no background skips onDraw, so neither the
            // dividers nor the indicator would appear.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            if (count == 0 || tabColorizer == null) {
                return;
            }
            int height = getHeight();
            // Dividers span the middle half of the height; at height 48 each one runs from 12 to
            // 36.
            int dividerInset = height / 4;
            paint.setStrokeWidth(dp(1));
            for (int i = 0; i < count - 1; i++) {
                View tab = getChildAt(i);
                paint.setColor(tabColorizer.getDividerColor(i));
                canvas.drawLine(tab.getRight(), dividerInset, tab.getRight(), height - dividerInset, paint);
            }

            // Clamping keeps a position past the last tab from yielding a null child.
            View selected = getChildAt(Math.min(selectedPosition, count - 1));
            float left = selected.getLeft();
            float right = selected.getRight();
            if (selectionOffset > 0f && selectedPosition < count - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Moves both edges the offset of the way toward the next tab: a tab at 0..100, a
                // next tab at 100..220 and offset 0.25 give 25..130.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            paint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
            canvas.drawRect(left, height - dp(3), right, height, paint);
        }
    }
}
