package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the SlidingMenu library's view. Its XML children are the content; setMenu inflates a
 * left menu (four fifths wide, a shadow strip at its edge) laid over the content, hidden until
 * toggled; a tap on the uncovered rest closes it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private int shadowWidth;
    private int shadowDrawable;
    private LinearLayout behind;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only the left menu exists here. */
    public void setMode(int mode) {
    }

    /** The menu opens by toggle() only; no swipe gesture is tracked. */
    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = resId;
    }

    public void setMenu(int layoutRes) {
        behind = new LinearLayout(getContext());
        behind.setOrientation(LinearLayout.HORIZONTAL);
        behind.setClickable(true);
        behind.setVisibility(GONE);
        View menu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
        if (menu.getBackground() == null) {
            menu.setBackgroundColor(Color.WHITE);
        }
        behind.addView(menu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4));
        View shadow = new View(getContext());
        if (shadowDrawable != 0) {
            shadow.setBackgroundResource(shadowDrawable);
        }
        behind.addView(shadow, new LinearLayout.LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT));
        View rest = new View(getContext());
        rest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        behind.addView(rest, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        if (behind != null) {
            behind.setVisibility(behind.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }
}
