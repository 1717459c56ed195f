/*
 * Wraps two dialogs behind small callbacks. The first is a list of strings that passes back the
 * index the user picks. The second is a time picker that starts from a date parsed from the
 * current text and returns the chosen date formatted with the same pattern.
 */
package com.sytanix.tejianyuan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lvfq.pickerview.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PickerUtil {

    public interface OnWheelViewClick {
        void onClick(View view, int position);
    }

    public interface TimerPickerCallBack {
        void onTimeSelect(String time);
    }

    /** 底部选项列表，选中后回调所选位置 */
    public static void alertBottomWheelOption(Activity activity, ArrayList<String> list, final OnWheelViewClick listener) {
        new AlertDialog.Builder(activity)
                .setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's ListView is passed as the clicked view. The index follows
                        // the order of the list.
                        listener.onClick(((AlertDialog) dialog).getListView(), which);
                        dialog.dismiss();
                    }
                }).show();
    }

    /** 时间选择，从当前文本的时间开始，按 format 格式回调所选时间 */
    public static void alertTimerPicker(Activity activity, TimePickerView.Type type, final String format,
                                        String current, final TimerPickerCallBack callBack) {
        TimePickerView picker = new TimePickerView(activity, type);
        try {
            // One format string both parses the current text and formats the result, so the picked
            // date comes back in the caller's own pattern.
            picker.setTime(new SimpleDateFormat(format).parse(current));
        } catch (ParseException e) {
            // 当前文本不是日期时从今天开始选
        }
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Runs only when the user confirms a time. A cancelled picker never calls back.
                callBack.onTimeSelect(new SimpleDateFormat(format).format(date));
            }
        });
        picker.show();
    }
}
