/*
 * Lists review titles in a ListView; each row shows a number, name, score and a vote button whose
 * colour and label follow the entry's result code. Tapping the button opens a dialog whose three
 * buttons write result 1, 2 or 3 into the shared ReviewTitleInfo and invalidate the adapter, so
 * the row redraws with the new code. getView stores the row's Holder in a field that setBtnColor
 * reads, so setBtnColor must run only right after getView sets it. getReviewInfo returns the same
 * object, votes included.
 */
package com.sytanix.tejianyuan.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.ReviewTitleInfo;

public class ReviewTitleAdapter extends BaseAdapter {
    private Context mContext;
    private ReviewTitleInfo mDatas;
    /**
     * Holds the Holder of the row currently being bound. It is shared with setBtnColor and is
     * valid only during one getView call.
     */
    private Holder holder;
    private int mPosition;

    public ReviewTitleAdapter(ReviewTitleInfo mDatas, Context mContext) {
        this.mDatas = mDatas;
        this.mContext = mContext;
    }




    @Override
    public int getCount() {
        return mDatas.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mPosition=position;
        // Only fresh rows are inflated and have their views looked up; recycled rows reuse the
        // Holder stored in their tag.
        if (convertView == null) {
            holder=new Holder();
           convertView=LayoutInflater.from(mContext).inflate(R.layout.item_review_title,null);
            holder.name=(TextView) convertView.findViewById(R.id.tv_name);
            holder.score=(TextView)convertView.findViewById(R.id.tv_score);
            holder.review_title=(Button)convertView.findViewById(R.id.btn_review_title);
            convertView.setTag(holder);
        }else{
            holder=(Holder)convertView.getTag();
        }
        // Numbering is one-based: position 0 shows "1、" before the name.
        holder.name.setText((position+1)+"、"+ mDatas.getList().get(position).getName());
        holder.score.setText(String.valueOf(mDatas.getList().get(position).getScore())+"分");

        setBtnColor(mDatas.getList().get(position).getResult());
        ReviewTitleInfo.ListBean listBean=mDatas.getList().get(position);
        Log.i("abcd","按钮的状态为"+listBean.getResult());
        setBtnColor(listBean.getResult());
        // A new listener is set on each bind, so a recycled button votes for the position it now
        // shows.
        holder.review_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoteDialog(position);
            }
        });
        return convertView;
    }
   @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
   private void setBtnColor(int result) {
       // Result 0 shows a gray 投票, 1 a green 赞同, 2 a red 不赞同 and 3 a yellow 弃投. Any other code
       // leaves the recycled button's background and label unchanged.
       switch (result){
           case 0:
               holder.review_title.setBackground(mContext.getResources().getDrawable(R.drawable.btn_style_radius_review_gray));
               holder.review_title.setText("投票");
               break;
           case 1:
               holder.review_title.setBackground(mContext.getResources().getDrawable(R.drawable.btn_style_radius_review_green));
               holder.review_title.setText("赞同");
               break;
           case 2:
               holder.review_title.setBackground(mContext.getResources().getDrawable(R.drawable.btn_style_radius_review_red));
               holder.review_title.setText("不赞同");
               break;
           case 3:
               holder.review_title.setBackground(mContext.getResources().getDrawable(R.drawable.btn_style_radius_review_yellow));
               holder.review_title.setText("弃投");
               break;
       }
   }

    private void showVoteDialog(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View view = View.inflate(mContext, R.layout.review_title_dialog_layout, null);
        // Zero spacing around the custom view. Together with the transparent ColorDrawable(0)
        // background, this lets the layout's own shape form the dialog's look.
        dialog.setView(view,0,0,0,0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tv_name = (TextView) view.findViewById(R.id.tv_review_dialog_name);
        TextView tv_score = (TextView) view.findViewById(R.id.tv_review_dialog_score);
        Button btn_agree=(Button)view.findViewById(R.id.btn_dialog_agree);
        final Button btn_unagree=(Button)view.findViewById(R.id.btn_dialog_refush);
        Button btn_quit=(Button)view.findViewById(R.id.btn_dialog_quit);
        tv_name.setText(mDatas.getList().get(position).getName());
        tv_score.setText(String.valueOf(mDatas.getList().get(position).getScore()));
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the vote into the shared list element. notifyDataSetInvalidated then
                // makes the ListView rebuild its rows, so the button shows the new colour and
                // label.
                mDatas.getList().get(position).setResult(1);
                dialog.dismiss();
                notifyDataSetInvalidated();
            }
        });
        btn_unagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatas.getList().get(position).setResult(2);
                dialog.dismiss();
                notifyDataSetInvalidated();
            }
        });
        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatas.getList().get(position).setResult(3);
                dialog.dismiss();
                notifyDataSetInvalidated();
            }
        });

        // The size is applied after show(): 80% of the display width and 40% of its height. For
        // example, a 1080x1920 display gives 864x768.
        dialog.show();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.8); //设置宽度
        lp.height = (int) (display.getHeight() * 0.4); //设置高度
        dialog.getWindow().setAttributes(lp);

    }
   /**
    * A static class, so it holds no reference to the adapter. One instance is made per inflated
    * row and kept in that row's tag.
    */
   static class Holder{
       TextView name;
       TextView score;
       Button review_title;
   }
    /**
     * Returns the same object the dialog mutates, so the caller sees every vote recorded so far.
     */
    public ReviewTitleInfo getReviewInfo(){
        return mDatas;
    }
}
