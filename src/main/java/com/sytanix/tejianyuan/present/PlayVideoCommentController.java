/*
 * Runs the comment tab of the play screen around one RecyclerView whose adapter puts a header row
 * for writing a comment above the comments. The constructor wires the header's star bar, text
 * field and submit button, a long-press handler for deletion and a scroll listener for paging,
 * then loads page 1. Pages of 10 arrive through getCommentList, which updates currentPage and
 * hasMore for the scroll listener. Adding and deleting both go through post, which clears the
 * input and reloads page 1 when the server answers Type "1".
 */
package com.sytanix.tejianyuan.present;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.adapter.PlayVideoCommentAdapter;
import com.sytanix.tejianyuan.bean.CourseCommentBean;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;
import com.sytanix.tejianyuan.widget.MyRatingBar;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comment tab of the play screen: lists the course's comments page by page and posts a new
 * comment with a star score from the list's header.
 */
public class PlayVideoCommentController {
    private final Activity activity;
    private final String courseId;
    private final PlayVideoCommentAdapter adapter;
    private final MyRatingBar starBar;
    private final EditText contentEt;
    /**
     * Last page that loaded; it changes only when a response succeeds, so a failed next page is
     * requested again on a later scroll.
     */
    private int currentPage = 1;
    /**
     * True only after a full page of 10 arrived; it starts false, so no paging happens before the
     * first load succeeds.
     */
    private boolean hasMore;
    /**
     * Backs the adapter and is read by the long-press handler to find the pressed comment.
     */
    private final List<CourseCommentBean> comments = new ArrayList<>();

    public PlayVideoCommentController(Activity activity, View layoutEvaluate, String courseId) {
        this.activity = activity;
        this.courseId = courseId;
        final RecyclerView recyclerView = (RecyclerView) layoutEvaluate.findViewById(R.id.evaluate_rv);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        View header = activity.getLayoutInflater().inflate(R.layout.playvideocommentcontroller_header, recyclerView, false);
        starBar = (MyRatingBar) header.findViewById(R.id.pvcc_star);
        // Made editable rather than display-only, and preset to 5 stars.
        starBar.setIsIndicator(false);
        starBar.setStar(5);
        contentEt = (EditText) header.findViewById(R.id.pvcc_content);
        Button submitBtn = (Button) header.findViewById(R.id.pvcc_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addComment();
            }
        });
        adapter = new PlayVideoCommentAdapter(activity, comments);
        adapter.setHeaderView(header);
        recyclerView.setAdapter(adapter);
        // A long press on one of the user's own comments offers to delete it.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                // Set each time a row attaches, so recycled rows always carry the handler.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Adapter position 0 is the header, so subtracting 1 gives the index in
                        // comments; the header becomes -1 and is rejected below.
                        int position = recyclerView.getChildAdapterPosition(view) - 1;
                        // Returning false leaves the long press unhandled for the header,
                        // out-of-range rows and other users' comments; String.valueOf turns a null
                        // user name into the text "null" before comparing.
                        if (position < 0 || position >= comments.size()
                                || !String.valueOf(User.getInstance().getUserName()).equals(comments.get(position).getUserName())) {
                            return false;
                        }
                        confirmDelete(comments.get(position));
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Loads the next page only when the list comes to rest with its last adapter item
                // visible, header included in the count: a header plus 10 comments is 11 items,
                // and last visible position 10 asks for page 2.
                if (hasMore && newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    adapter.changeMoreStatus(PlayVideoCommentAdapter.LOADING_MORE);
                    getCommentList(currentPage + 1);
                }
            }
        });
        getCommentList(1);
    }

    private void getCommentList(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        params.put("Page", "" + page);
        // Page size 10; the hasMore test below relies on the same number.
        params.put("Rows", "10");
        OkHttpUtil.Builder().build(activity).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.getCourseCommentList)
                .addHeads(CoursePresenter.heads()).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(activity);
                    return;
                }
                String list = jsonObject.getJSONObject("Data").getJSONArray("List").toString();
                List<CourseCommentBean> comments = JsonUitl.stringToList(list, CourseCommentBean.class);
                // Recorded only after success, so the next scroll asks for the page after the last
                // one that arrived.
                currentPage = page;
                // Page 1, from the first load or a reload after posting, goes through
                // AddHeaderItem; later pages go through AddFooterItem.
                if (page == 1) {
                    adapter.AddHeaderItem(comments);
                } else {
                    adapter.AddFooterItem(comments);
                }
                // A short page ends paging: 7 comments sets hasMore false, while exactly 10 keeps
                // it true, so a final page of 10 is followed by one more request that returns
                // fewer.
                hasMore = comments.size() >= 10;
                adapter.changeMoreStatus(hasMore ? PlayVideoCommentAdapter.PULLUP_LOAD_MORE
                        : PlayVideoCommentAdapter.NO_LOAD_MORE);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getCourseCommentList", info.getRetDetail());
                // hasMore is left as it was, so a later scroll may retry the page that failed.
                adapter.changeMoreStatus(PlayVideoCommentAdapter.NO_LOAD_MORE);
            }
        });
    }

    private void confirmDelete(final CourseCommentBean comment) {
        new AlertDialog.Builder(activity).setMessage("确定删除这条评论吗?").setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion goes by the comment's id; post reloads page 1 when it succeeds,
                        // and the negative button's null listener only dismisses the dialog.
                        Map<String, String> params = new HashMap<>();
                        params.put("CommentId", "" + comment.getCommentId());
                        post(UrlConfigs.DelCourseComment, params, "删除失败");
                    }
                }).show();
    }

    /** Posts a comment change, shows the server's message and reloads the list when it worked. */
    private void post(String url, Map<String, String> params, final String failure) {
        OkHttpUtil.Builder().build(activity).doPostAsync(HttpInfo.Builder().setUrl(url)
                .addHeads(CoursePresenter.heads()).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                String type = jsonObject.optString("Type");
                // Type "401" shows the logout dialog and skips the message toast.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(activity);
                    return;
                }
                ToastUtil.showToast(jsonObject.optString("Message"));
                // Only Type "1" counts as success, which also empties the input field before the
                // reload.
                if ("1".equals(type)) {
                    contentEt.setText("");
                    getCommentList(1);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(failure);
            }
        });
    }

    private void addComment() {
        String content = contentEt.getText().toString().trim();
        // Trimming first means input of only spaces is rejected as empty before any request is
        // made.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入评论内容");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        params.put("Content", content);
        // The current star rating is sent as text in Score.
        params.put("Score", "" + starBar.getRating());
        post(UrlConfigs.AddCourseComment, params, "评论失败");
    }
}
