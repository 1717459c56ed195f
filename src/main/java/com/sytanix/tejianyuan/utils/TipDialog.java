/*
 * Builds its layout in code as a vertical stack of title, message and two buttons. Instances come
 * only from Builder.create, which sets the click listeners and the cancel rules; text and button
 * visibility are set afterwards through the setters. A button click does not close the dialog by
 * itself, so any listener that should close it must call dismiss.
 */
package com.sytanix.tejianyuan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 标题、内容与“否/是”两个按钮的提示框 */
public class TipDialog extends Dialog {
    private TextView titleTv;
    private TextView contentTv;
    private Button noBtn;
    private Button yesBtn;

    /**
     * Private, so every dialog goes through Builder and gets its listeners and cancel rules.
     */
    private TipDialog(Context context) {
        super(context);
        // 16 dp in pixels: density 2 gives 32 px of padding around the stack and above and below
        // the message.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleTv = new TextView(context);
        titleTv.setTextSize(18);
        contentTv = new TextView(context);
        contentTv.setPadding(0, pad, 0, pad);
        noBtn = new Button(context);
        yesBtn = new Button(context);
        root.addView(titleTv);
        root.addView(contentTv);
        root.addView(noBtn);
        root.addView(yesBtn);
        setContentView(root);
    }

    public void setStrTitle(String title) {
        titleTv.setText(title);
    }

    public void setStrContent(String content) {
        contentTv.setText(content);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. GONE also frees the button's space in the stack.
     */
    public void setNO_STR_VISIBLE(int visibility) {
        noBtn.setVisibility(visibility);
    }

    public void setYES_STR_VISIBLE(int visibility) {
        yesBtn.setVisibility(visibility);
    }

    public void setStrNo(String text) {
        noBtn.setText(text);
    }

    public void setStrYes(String text) {
        yesBtn.setText(text);
    }

    public static class Builder {
        private Context context;
        private View.OnClickListener noClick;
        private View.OnClickListener yesClick;
        /**
         * Both default to true, so back and a touch outside close the dialog unless turned off.
         */
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNoClickListener(View.OnClickListener listener) {
            noClick = listener;
            return this;
        }

        public Builder setYesClickListener(View.OnClickListener listener) {
            yesClick = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public TipDialog create() {
            TipDialog dialog = new TipDialog(context);
            // A null listener is allowed and leaves that button doing nothing when clicked.
            dialog.noBtn.setOnClickListener(noClick);
            dialog.yesBtn.setOnClickListener(yesClick);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
