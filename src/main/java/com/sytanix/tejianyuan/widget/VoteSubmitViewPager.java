package com.sytanix.tejianyuan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of exam questions, one page per question.
 */
public class VoteSubmitViewPager extends ViewPager {

    public VoteSubmitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
