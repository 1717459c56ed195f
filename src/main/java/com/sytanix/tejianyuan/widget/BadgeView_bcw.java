/*
 * A TextView with a white oval background and centred 10sp text. Its one constructor takes an
 * AttributeSet, the form used when the view is inflated from XML.
 */
package com.sytanix.tejianyuan.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small round badge that shows a count.
 */
public class BadgeView_bcw extends TextView {

    public BadgeView_bcw(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);
        // setBackgroundDrawable is the older form of setBackground and is available on every API
        // level.
        setBackgroundDrawable(background);
        setGravity(Gravity.CENTER);
        setTextSize(10);
    }
}
