/*
 * Feeds a ListView with attendance rows, each showing four sign marks (morning in, morning out,
 * afternoon in, afternoon out) as green signed or gray unsigned. isShowAll chooses between showing
 * every record and showing only the first one. changeDataAdapter swaps the list and redraws.
 * getItem and getItemId return fixed values, so rows are reached only through getView.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.SignData;

import java.util.List;

/**
 * Describe: 考勤首页item
 */

public class SignItemAdapter extends BaseAdapter {
    private Context context;
    private List<SignData> signDataList;
    private boolean isShowAll;
    private LayoutInflater inflater;


    public SignItemAdapter(Context context, List<SignData> signDataList, boolean isShowAll) {
        this.context = context;
        this.signDataList = signDataList;
        this.isShowAll = isShowAll;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With isShowAll false the count is 1 even for an empty list. getView then skips binding
        // and returns an unfilled row. With isShowAll true, a list of 5 gives 5 rows.
        return isShowAll? signDataList.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoloer holoer;
        // A new row is inflated and its four views are cached in a tagged holder. A recycled row
        // brings its holder back through getTag.
        if (convertView == null){
            holoer = new ViewHoloer();

            convertView = inflater.inflate(R.layout.layout_sign_item, null);

            holoer.amInTv = (TextView) convertView.findViewById(R.id.amInTv);
            holoer.amOutTv = (TextView) convertView.findViewById(R.id.amOutTv);
            holoer.pmInTv = (TextView) convertView.findViewById(R.id.pmInTv);
            holoer.pmOutTv = (TextView) convertView.findViewById(R.id.pmOutTv);

            convertView.setTag(holoer);
        } else {
            holoer = (ViewHoloer) convertView.getTag();
        }
        // Covers the empty-list case that getCount's fixed 1 allows. Otherwise position indexes
        // the list directly.
        if (signDataList.size() > 0){
            SignData signData = signDataList.get(position);
            // Only a "true" flag counts as signed; a null or any other value counts as unsigned.
            if (!"true".equals(signData.getAmSignIn().getSignFlag())){
                holoer.amInTv.setText("未签");
                holoer.amInTv.setBackgroundResource(R.drawable.gray_style);
            }else {
                holoer.amInTv.setText("已签");
                holoer.amInTv.setBackgroundResource(R.drawable.green_style);
            }

            if (!"true".equals(signData.getAmSignOut().getSignFlag())){
                holoer.amOutTv.setText("未签");
                holoer.amOutTv.setBackgroundResource(R.drawable.gray_style);
            }else {
                holoer.amOutTv.setText("已签");
                holoer.amOutTv.setBackgroundResource(R.drawable.green_style);
            }

            // The afternoon checks test the signed case first, but they map flags to text and
            // color the same way as the morning checks.
            if ("true".equals(signData.getPmSignIn().getSignFlag())){
                holoer.pmInTv.setText("已签");
                holoer.pmInTv.setBackgroundResource(R.drawable.green_style);
            }else {
                holoer.pmInTv.setText("未签");
                holoer.pmInTv.setBackgroundResource(R.drawable.gray_style);
            }

            if ("true".equals(signData.getPmSignOut().getSignFlag())){
                holoer.pmOutTv.setText("已签");
                holoer.pmOutTv.setBackgroundResource(R.drawable.green_style);
            }else {
                holoer.pmOutTv.setText("未签");
                holoer.pmOutTv.setBackgroundResource(R.drawable.gray_style);
            }
        }
        return convertView;
    }

    /**
     * Keeps the given list reference. Later changes the caller makes to that list appear on the
     * next redraw.
     */
    public void changeDataAdapter(List<SignData> signDataList){
        this.signDataList = signDataList;
        notifyDataSetChanged();
    }

    class ViewHoloer{
        TextView amInTv;
        TextView amOutTv;
        TextView pmInTv;
        TextView pmOutTv;
    }
}
