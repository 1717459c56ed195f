package com.sytanix.tejianyuan.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * Set into a ViewPager to turn its pages at a fixed, slower speed.
 */
public class ViewPagerScroller extends Scroller {
    private static final int SCROLL_DURATION = 600;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
