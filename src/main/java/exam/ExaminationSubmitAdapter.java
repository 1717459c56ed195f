/*
 * Builds the exam's question pages and records each answer as the user gives it. instantiateItem
 * binds every page view once from dataItems at the same position, adding either a text box or
 * option checkboxes. Each edit or check goes through save, which keeps at most one
 * SaveQuestionInfo per question id in the activity's questionInfos. The page buttons move through
 * the activity's setCurrentView, and the last page's button asks the activity to submit.
 */
package exam;

import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.ExamSubmitAdapter;
import com.sytanix.tejianyuan.bean.AnswerItem;
import com.sytanix.tejianyuan.bean.SaveQuestionInfo;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.util.List;

import exam.bean.AnSwerInfo;

/**
 * One page per question (layout vote_submit_viewpager_item) with its own 上一题/下一题 buttons; the
 * last page's button hands in the exam. An answered question is kept in the activity's
 * questionInfos (one entry per question id): the checked option flags, or the typed text.
 */
public class ExaminationSubmitAdapter extends PagerAdapter {

    /**
     * The activity that owns the shared questionInfos list and the paging and submit calls that
     * every page uses.
     */
    ExamContentActivity mContext;
    List<View> viewItems;
    List<AnSwerInfo> dataItems;

    /**
     * viewItems and dataItems are read by the same position, so dataItems needs an entry for each
     * view in viewItems, in the same order.
     */
    public ExaminationSubmitAdapter(ExamContentActivity context, List<View> viewItems, List<AnSwerInfo> dataItems) {
        mContext = context;
        this.viewItems = viewItems;
        this.dataItems = dataItems;
    }

    /** Keeps the answer of a question; a cleared answer leaves questionInfos, so it counts as unanswered. */
    void save(String questionId, String type, String select) {
        // A linear search by id; returning right after remove means the loop never advances its
        // iterator over the changed list.
        for (SaveQuestionInfo info : mContext.questionInfos) {
            if (questionId.equals(info.getQuestionId())) {
                if (TextUtils.isEmpty(select)) {
                    mContext.questionInfos.remove(info);
                } else {
                    info.setQuestionSelect(select);
                }
                return;
            }
        }
        // A first answer that is empty adds nothing, so an untouched or cleared question stays out
        // of questionInfos.
        if (!TextUtils.isEmpty(select)) {
            SaveQuestionInfo info = new SaveQuestionInfo();
            info.setQuestionId(questionId);
            info.setQuestionType(type);
            info.setQuestionSelect(select);
            mContext.questionInfos.add(info);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewItems.get(position);
        // The tag marks a view as already bound: pages are reused from viewItems after
        // destroyItem, and binding twice would add a second text box or set of checkboxes with
        // their listeners. The view keeps its typed text and checks between visits.
        if (view.getTag() == null) {
            view.setTag(position);
            bind(view, position);
        }
        container.addView(view);
        return view;
    }

    void bind(View view, final int position) {
        final AnSwerInfo question = dataItems.get(position);
        final String type = question.getQuestionType();
        ((TextView) view.findViewById(R.id.exam_item_type)).setText((position + 1) + "/" + dataItems.size() + " " + ExamSubmitAdapter.typeName(type));
        ((TextView) view.findViewById(R.id.exam_item_title)).setText(question.getQuestionName());
        ExamSubmitAdapter.showImages(view, question.getImages());
        LinearLayout optionsLat = (LinearLayout) view.findViewById(R.id.exam_item_options);
        // Types "3" and "4" are answered by typing; every other type gets one checkbox per answer
        // item.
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
                    // Runs on every edit, so deleting all the text removes the question's entry
                    // and it counts as unanswered again.
                    save(question.getQuestionId(), type, s.toString());
                }
            });
        } else {
            final List<AnswerItem> items = question.getAnswerItemList();
            final List<CheckBox> boxes = ExamSubmitAdapter.addBoxes(optionsLat, items);
            for (final CheckBox box : boxes) {
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // collect builds the answer string from the boxes after this change; an
                        // empty result clears the saved answer through save.
                        save(question.getQuestionId(), type, ExamSubmitAdapter.collect(type, box, checked, boxes, items));
                    }
                });
            }
        }
        Button previousBtn = (Button) view.findViewById(R.id.exam_item_previous);
        Button nextBtn = (Button) view.findViewById(R.id.exam_item_next);
        // For 10 questions, position 9 is last: its button reads 交卷 and submits instead of paging
        // forward.
        final boolean last = position + 1 == dataItems.size();
        nextBtn.setText(last ? "交卷" : "下一题");
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    ToastUtil.showToast("已经是第一题");
                } else {
                    mContext.setCurrentView(position - 1);
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!last) {
                    mContext.setCurrentView(position + 1);
                } else if (mContext.questionInfos.size() < dataItems.size()) {
                    mContext.SumbitExam("交卷提醒", "试卷未做完，是否确认提交考试", 2);
                } else {
                    mContext.SumbitExam("交卷提醒", "是否确认提交考试", 2);
                }
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in viewItems with its tag and state for the next
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the whole test.
        return view == object;
    }
}
