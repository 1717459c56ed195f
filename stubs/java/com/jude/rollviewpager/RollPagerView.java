package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.jude.rollviewpager.hintview.ColorPointHintView;

/**
 * Stand-in for RollViewPager's RollPagerView: a ViewPager with a row of page dots at its bottom that
 * follows the page shown and the adapter's page count.
 */
public class RollPagerView extends FrameLayout {

    private final ViewPager pager;
    private ColorPointHintView hintView;

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateHint();
            }
        });
    }

    /** The page change keeps the ViewPager's own scroll timing. */
    public void setAnimationDurtion(int duration) {
    }

    public void setHintView(ColorPointHintView view) {
        hintView = view;
        int height = (int) (getResources().getDisplayMetrics().density * 20);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        updateHint();
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateHint();
            }
        });
        updateHint();
    }

    private void updateHint() {
        if (hintView != null && pager.getAdapter() != null) {
            hintView.setCount(pager.getAdapter().getCount());
            hintView.setCurrent(pager.getCurrentItem());
        }
    }
}
