/*
 * The constructor builds the pager, the dot row and a page listener in code. setChildViews then
 * copies the views, rebuilds one dot per view and sets a new adapter. That adapter adds and
 * removes the stored views themselves as pages.
 */
package com.galmetra.qmsd.common.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmetra.qmsd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of the given views with a row of dots that marks the page shown.
 */
public class ViewPagerWithIndicator extends FrameLayout {

    private final ViewPager viewPager;

    private final LinearLayout indicator;

    private final List<View> childViews = new ArrayList<>();

    public ViewPagerWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // Android saves and restores a view's state only when it has an id, so the pager gets a
        // generated unique one.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dots match pages by index, so dot i is selected only while page i is shown; this
                // needs one dot per page, which setChildViews keeps.
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    indicator.getChildAt(i).setSelected(i == position);
                }
            }
        });
    }

    public void setChildViews(List<View> views) {
        childViews.clear();
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        childViews.addAll(views);
        indicator.removeAllViews();
        // Each dot is margin_normal square with half that as margin on every side; e.g. 16 px dots
        // take 32 px each in the row.
        int size = getResources().getDimensionPixelSize(R.dimen.margin_normal);
        for (int i = 0; i < childViews.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.ic_tab_loan_selector);
            // Only the first dot starts selected, matching the page a fresh adapter shows first.
            dot.setSelected(i == 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            indicator.addView(dot, params);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return childViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the views themselves, so a page object matches only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A view can have one parent, so it is added here and removed in destroyItem
                // before the pager can add it again.
                container.addView(childViews.get(position));
                return childViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
