/*
 * Builds each question page the first time the ViewPager asks for it, then records the user's
 * answer as they type or tick. The pages come prebuilt in viewItems. instantiateItem binds a page
 * once and tags it with its position, then re-adds the same view on later requests, so answers
 * already entered stay when the user pages away and back. bind reads the question from dataItems
 * and writes into the activity's questionInfos at the same index, so the three lists must line up
 * by position. questionInfos must also be filled before paging starts.
 */
package com.sytanix.tejianyuan.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.NewExamContentActivity;
import com.sytanix.tejianyuan.bean.AnSwerInfo;
import com.sytanix.tejianyuan.bean.AnswerItem;
import com.sytanix.tejianyuan.bean.SaveQuestionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per question (layout viewpager_exam_item). The user's answer of page i is written into
 * the activity's questionInfos.get(i): the checked option flags as QuestionSelect for types
 * 0 判断, 1 单选, 2 多选, the typed text as QuestionSelect for 4 填空 and as Content for 3 意见.
 */
public class ExamSubmitAdapter extends PagerAdapter {

    /**
     * Indexed by the numeric question type string, so "0" picks the first entry and "4" the last.
     */
    static final String[] TYPE_NAMES = {"判断题", "单选题", "多选题", "意见题", "填空题"};
    NewExamContentActivity mContext;
    List<View> viewItems;
    List<AnSwerInfo> dataItems;

    /**
     * getCount uses viewItems, while bind indexes dataItems and questionInfos, so every list must
     * be at least as long as viewItems.
     */
    public ExamSubmitAdapter(NewExamContentActivity context, List<View> viewItems, List<AnSwerInfo> dataItems) {
        mContext = context;
        this.viewItems = viewItems;
        this.dataItems = dataItems;
    }

    /**
     * Returns "" for a null, non-numeric or out-of-range type, because the parse or the array
     * index throws and the exception is caught. For example, "2" gives 多选题 and "7" gives "".
     */
    public static String typeName(String type) {
        try {
            return TYPE_NAMES[Integer.parseInt(type)];
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewItems.get(position);
        // The tag marks a page as bound. Without this check, each re-instantiation would add a
        // second answer box or a second set of check boxes to the same view.
        if (view.getTag() == null) {
            view.setTag(position);
            bind(view, position);
        }
        // The view is reused, so it must have been detached from the container first, which
        // destroyItem does.
        container.addView(view);
        return view;
    }

    void bind(View view, int position) {
        AnSwerInfo question = dataItems.get(position);
        final String type = question.getQuestionType();
        // Everything the user enters on this page goes into this one record, captured by the
        // listeners below.
        final SaveQuestionInfo save = mContext.questionInfos.get(position);
        save.setQuestionType(type);
        ((TextView) view.findViewById(R.id.exam_item_type)).setText((position + 1) + ". " + typeName(type));
        ((TextView) view.findViewById(R.id.exam_item_title)).setText(question.getQuestionName());
        showImages(view, question.getImages());
        final LinearLayout optionsLat = (LinearLayout) view.findViewById(R.id.exam_item_options);
        // Types 3 and 4 get a single free-text box instead of options, and the early return keeps
        // check boxes off these pages.
        if ("3".equals(type) || "4".equals(type)) {
            EditText answerEt = new EditText(mContext);
            answerEt.setHint("请输入答案");
            optionsLat.addView(answerEt);
            answerEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text is stored as null, so clearing the box leaves the same null as
                    // never typing.
                    String text = s.length() == 0 ? null : s.toString();
                    if ("3".equals(type)) {
                        save.setContent(text);
                    } else {
                        save.setQuestionSelect(text);
                    }
                }
            });
            return;
        }
        final List<AnswerItem> items = question.getAnswerItemList();
        // Check box i belongs to items.get(i), and collect relies on this order to map checked
        // boxes back to flags.
        final List<CheckBox> boxes = addBoxes(optionsLat, items);
        for (final CheckBox box : boxes) {
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Each change rebuilds the whole selection from all boxes rather than patching
                    // the stored string.
                    save.setQuestionSelect(collect(type, box, checked, boxes, items));
                }
            });
        }
    }

    /** Shows a question's images on its page. */
    public static void showImages(View view, List<String> images) {
        // Adds views without clearing the container, and bind calls it once per page.
        LinearLayout imagesLat = (LinearLayout) view.findViewById(R.id.exam_item_images);
        if (images != null) {
            for (String image : images) {
                ImageView imageView = new ImageView(view.getContext());
                // Each image gets full width and a fixed height of 500 pixels, and Glide loads it
                // asynchronously into that view.
                imagesLat.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500));
                Glide.with(view.getContext()).load(image).into(imageView);
            }
        }
    }

    /** One check box per option, "A. title", under optionsLat. */
    public static List<CheckBox> addBoxes(LinearLayout optionsLat, List<AnswerItem> items) {
        List<CheckBox> boxes = new ArrayList<>();
        // A null items list throws here, and an empty list adds no boxes.
        for (AnswerItem item : items) {
            CheckBox box = new CheckBox(optionsLat.getContext());
            box.setText(item.getThemeItemFlag() + ". " + item.getThemeItemTitle());
            optionsLat.addView(box);
            boxes.add(box);
        }
        return boxes;
    }

    /**
     * Unchecks the other boxes of a one-answer question and returns the checked flags ("AC"), or
     * null when none is checked.
     */
    public static String collect(String type, CheckBox box, boolean checked, List<CheckBox> boxes, List<AnswerItem> items) {
        // For every type except 2, only one box may stay checked. Unchecking the others fires
        // their own listeners with checked set to false; those calls skip this loop and store an
        // interim selection, and the outer call then stores the final one.
        if (checked && !"2".equals(type)) {
            for (CheckBox other : boxes) {
                if (other != box && other.isChecked()) {
                    other.setChecked(false);
                }
            }
        }
        // For type 2 with options A, B, C and D, where C and then A are ticked, the loop appends
        // "A" and then "C", giving "AC" in option order whatever the tick order.
        StringBuilder select = new StringBuilder();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                select.append(items.get(i).getThemeItemFlag());
            }
        }
        // Null when nothing is checked, matching the empty-text case.
        return select.length() == 0 ? null : select.toString();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. It stays in viewItems with its tag, so returning to the page
        // shows the earlier answers.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by the view itself, because instantiateItem returns the view as the
        // key.
        return view == object;
    }
}
