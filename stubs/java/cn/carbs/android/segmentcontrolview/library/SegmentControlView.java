package cn.carbs.android.segmentcontrolview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the SegmentControlView library's view. The segments are its child views as the
 * layout XML declares them (e.g. TextViews), in order; the selected one is in the selected state
 * (the first at start). A tap on another segment selects it and tells the listener its index.
 */
public class SegmentControlView extends LinearLayout {

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int index);
    }

    private OnSegmentChangedListener listener;
    private int selected;

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != selected) {
                        select(index);
                        if (listener != null) {
                            listener.onSegmentChanged(index);
                        }
                    }
                }
            });
        }
        select(0);
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
