/*
 * Fills a list with one row per exam question result taken from a NewExamResultInfo. Each row
 * shows the question type label, the title, each option as flag and text, any images, and a
 * summary line with the correct answer, the user's answer and the score. getView builds a row or
 * reuses one through ResultHolder, empties the two dynamic containers, and then fills them again
 * from the item at that position. Two flags that belong to the whole result, not to each item,
 * decide whether the summary line and the result block are shown, so every row follows the same
 * setting.
 */
package com.sytanix.tejianyuan.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.NewExamResultInfo;

import java.util.List;

public class MyExamResultAdapter extends BaseAdapter {

    /**
     * View type ids handed to the list; getViewTypeCount reports that there are two of them.
     */
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM_COUNT = 2;
    //题型
    private static final int QUESTIONS_JUDGE = 0;//判断
    private static final int QUESTIONS_SINGLE_SELECE = 1;//单选
    private static final int QUESTIONS_MULTIPLE_SELECT = 2;//多选
    private static final int QUESTIONS_SUBJECTIVE = 3;//意见题
    private static final int QUESTIONS_FILLBLANK = 4;//填空题
    private NewExamResultInfo data;
    private Context context;
    /**
     * Labels indexed by question type code, from 0 to 4.
     */
    private String[] typeList = {"判断题", "单选题", "多选题", "意见题", "填空题"};

    public MyExamResultAdapter(NewExamResultInfo data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count equals the number of questions, so data and its list must be non-null
        // before the list asks for it.
        return data.getList().size();
    }

    @Override
    public Object getItem(int i) {
        return data.getList().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    @TargetApi(21)
    public View getView(final int position, View convertView, ViewGroup parent) {

        getItemViewType(position);
        ResultHolder holder;
        // A row is inflated and its views are looked up only once; later binds reuse the holder
        // stored as the view's tag.
        if (convertView == null) {
            holder = new ResultHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_exam_result, null);
            holder.exam_adapter =convertView.findViewById(R.id.exam_adapter);
            holder.themeType = convertView.findViewById(R.id.tv_question_type);
            holder.themeTitle = convertView.findViewById(R.id.iv_question_title);
            holder.answer = convertView.findViewById(R.id.tv_answer);
            holder.answerConLat = convertView.findViewById(R.id.answerConLat);
            holder.lat_exam_image = convertView.findViewById(R.id.lat_exam_image);
            convertView.setTag(holder);
        } else {
            holder = (ResultHolder) convertView.getTag();
        }
        // A recycled row still holds the option texts and images of an earlier question, so both
        // containers are emptied before they are refilled.
        holder.lat_exam_image.removeAllViews();
        holder.answerConLat.removeAllViews();
       List<NewExamResultInfo.ListBean.ItemInfoBean> answers =  data.getList().get(position).getItemInfo();
       for(NewExamResultInfo.ListBean.ItemInfoBean answer : answers){
           TextView textView = new TextView(context);
           textView.setTextColor(context.getResources().getColor(R.color.black));
           LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

           // Each option becomes one TextView reading flag, colon, title.
           String content = answer.getThemeItemFlag() + ":" + answer.getThemeItemTitle();
           textView.setText(content);
           holder.answerConLat.addView(textView,layoutParams);
       }
        //判断答案是否展示
        Log.e("sx","考试答案展示:" + data.isShowRightAnswerFlag() + "考试列表展示：" + data.isShowResultFlag());
        // Summary visibility follows showRightAnswerFlag and result-block visibility follows
        // showResultFlag; both apply to all rows alike.
        if (data.isShowRightAnswerFlag())
            holder.answer.setVisibility(View.VISIBLE);
        else
            holder.answer.setVisibility(View.GONE);
        if (data.isShowResultFlag())
            holder.exam_adapter.setVisibility(View.VISIBLE);
        else
            holder.exam_adapter.setVisibility(View.GONE);

        SpannableStringBuilder spannableStringBuilder;
        // The red span runs from just after the three-character label to just before the comma.
        // For answer A the text starts 答案：A，您的选项：, so the span is [3, 4) and colours only A. With
        // no answer, the placeholder 无 is coloured the same way.
        if (!TextUtils.isEmpty(data.getList().get(position).getAnswer())) {
            String result = "答案：" + data.getList().get(position).getAnswer() + "，您的选项：" + data.getList().get(position).getUserAnswer() + "，您的得分：" + data.getList().get(position).getUserGetScore() + ";";
            spannableStringBuilder = new SpannableStringBuilder(result);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), result.indexOf("答案：") + 3, result.indexOf("您的选项：") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String result = "答案：无，您的选项：" + data.getList().get(position).getUserAnswer() + "，您的得分：" + data.getList().get(position).getUserGetScore() + ";";
            spannableStringBuilder = new SpannableStringBuilder(result);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), result.indexOf("答案：") + 3, result.indexOf("您的选项：") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Subjective and fill-in questions replace whichever summary was built above, always
        // showing 无 as the answer and labelling the user's input as an answer rather than an
        // option.
        if (data.getList().get(position).getThemeType() == QUESTIONS_SUBJECTIVE || data.getList().get(position).getThemeType() == QUESTIONS_FILLBLANK) {
            String result = "答案：无，您的答案：" + data.getList().get(position).getUserAnswer() + "，您的得分：" + data.getList().get(position).getUserGetScore() + ";";
            spannableStringBuilder = new SpannableStringBuilder(result);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), result.indexOf("答案：") + 3, result.indexOf("您的答案：") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The bounds check stops unknown type codes from indexing past typeList; for those codes
        // the label is left unchanged.
        if (data.getList().get(position).getThemeType() >= 0 && data.getList().get(position).getThemeType() < typeList.length) {
            holder.themeType.setText(typeList[data.getList().get(position).getThemeType()]);
        }
        // Each image URL gets its own ImageView, loaded by Glide, at full width and a fixed height
        // of 700 pixels. A null list hides the container, while an empty list leaves it visible
        // with nothing in it.
        if (data.getList().get(position).getImages() != null) {
            holder.lat_exam_image.setVisibility(View.VISIBLE);
            Log.i("sxsxsx","图片为" + data.getList().get(position).getImages().size());
            for (int i = 0; i < data.getList().get(position).getImages().size(); i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,700);
                Glide.with(context).load(data.getList().get(position).getImages().get(i)).into(imageView);
                holder.lat_exam_image.addView(imageView,layoutParams);
            }

        } else if (data.getList().get(position).getImages() == null) {
            holder.lat_exam_image.setVisibility(View.GONE);
        }
        holder.themeTitle.setText(data.getList().get(position).getThemeTitle());
        holder.answer.setText(spannableStringBuilder);
        return convertView;
    }

    @Override
    public int getViewTypeCount() { // 必须重写该方法，声明Adapter的返回类型个数，TYPE_CONTENT + TYPE_TITLE = 2
        // This must be larger than any value getItemViewType returns, which are 0 and 1 here.
        return TYPE_ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) { // 返回不同种类View的判断标记
        Log.i("abcd","getItemViewType" + data.getList().get(position).getThemeType());
        if (TextUtils.isEmpty("" + data.getList().get(position).getThemeType())) {
            return TYPE_TITLE;
        } else {
            return TYPE_CONTENT;
        }

    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    class ResultHolder {
        LinearLayout exam_adapter;
        TextView themeType;
        TextView themeTitle;
        TextView answer;

        LinearLayout lat_exam_image;
        LinearLayout answerConLat;
    }
}
