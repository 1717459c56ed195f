/*
 * Builds and shows a popup in one step. Builder collects entries, a listener, a parent and an
 * anchor point; create() lays the entries out left to right as white text on a dark background.
 * The window takes focus and closes on an outside touch. An item click reports the item's title
 * and index and then closes the window. Every close, whether by a click or by a touch outside,
 * reaches the listener's dismiss().
 */
package com.sytanix.tejianyuan.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu of entries shown in a row over a parent view, centred on the point x,y.
 */
public class MyPopView {
    /**
     * The item listeners read this field. They run only after the window is shown, so it is set by
     * then.
     */
    private final PopupWindow popupWindow;

    public interface OnItemClickListener {
        void onItemClick(String title, int number);

        void dismiss();
    }

    private MyPopView(final Builder builder) {
        float dp = builder.context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        for (int i = 0; i < builder.items.size(); i++) {
            // Copied to a final local so each listener keeps its own index.
            final int number = i;
            final String title = builder.items.get(i).getTitle();
            TextView item = new TextView(builder.context);
            item.setText(title);
            item.setTextColor(Color.WHITE);
            item.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (builder.listener != null) {
                        builder.listener.onItemClick(title, number);
                    }
                    popupWindow.dismiss();
                }
            });
            layout.addView(item);
        }
        // The last argument makes the window focusable, so it takes touches and the back key.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that outside touches and back can close the window on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (builder.listener != null) {
                    builder.listener.dismiss();
                }
            }
        });
        // Measured before showing because the position below needs the size. UNSPECIFIED lets each
        // entry take its natural width.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup's horizontal centre sits on x and its bottom edge on y: a 300 × 90 px layout
        // anchored at (500, 800) is placed at (350, 710).
        popupWindow.showAtLocation(builder.parent, Gravity.NO_GRAVITY,
                builder.x - layout.getMeasuredWidth() / 2, builder.y - layout.getMeasuredHeight());
    }

    public static class Builder {
        private final Context context;
        private final ViewGroup parent;
        private final int x;
        private final int y;
        private final List<MyPopItem> items = new ArrayList<>();
        private OnItemClickListener listener;

        public Builder(Context context, ViewGroup parent, int x, int y) {
            this.context = context;
            this.parent = parent;
            this.x = x;
            this.y = y;
        }

        public Builder addItem(MyPopItem item) {
            items.add(item);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the popup and shows it. */
        public MyPopView create() {
            return new MyPopView(this);
        }
    }
}
