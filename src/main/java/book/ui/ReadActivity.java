/*
 * Shows a book's chapter list fetched from the server, and switches to a scrolling text view when
 * a chapter is tapped. The chapter JSON array is shared by the list adapter and the tap handler.
 * The network callback replaces that array and then notifies the adapter. Back first returns from
 * an open chapter to the list, and only leaves the screen when the list is already showing.
 */
package book.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.User;
import book.bean.Recommend;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子书阅读：章节目录，点击章节显示正文
 */
public class ReadActivity extends BaseActivity {
    ListView chapterLv;
    ScrollView contentSv;
    TextView titleTv, contentTv;
    /**
     * Starts empty so the adapter reports zero rows until the request answers; it is only ever
     * replaced whole, not appended to.
     */
    JSONArray chapters = new JSONArray();
    /**
     * Kept so the header can be restored to the book title when leaving a chapter.
     */
    String bookTitle;

    /**
     * Packs the book id and title into the extras that onCreate reads; the flag is passed as its
     * own argument, apart from the book object.
     */
    public static void startActivity(Context context, Recommend.RecommendBooks book, boolean isFromSD) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("BookId", book._id);
        intent.putExtra("BookTitle", book.title);
        intent.putExtra("isFromSD", isFromSD);
        // Android requires the new-task flag when starting an activity from a non-activity context
        // such as the application; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        chapterLv = (ListView) findViewById(R.id.read_chapterLv);
        contentSv = (ScrollView) findViewById(R.id.read_contentSv);
        titleTv = (TextView) findViewById(R.id.read_titleTv);
        contentTv = (TextView) findViewById(R.id.read_contentTv);
        bookTitle = getIntent().getStringExtra("BookTitle");
        titleTv.setText(bookTitle);
        findViewById(R.id.read_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter field is set by its initializer when the object is built, which is before
        // onCreate runs, so it is not null here.
        chapterLv.setAdapter(adapter);
        chapterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the array index because the list has no header
                // rows; missing keys give empty strings through optString.
                JSONObject chapter = chapters.optJSONObject(position);
                titleTv.setText(chapter.optString("ChapterName"));
                contentTv.setText(chapter.optString("Content"));
                // Resets the scroll so a newly opened chapter starts at its top instead of where
                // the previous one was left.
                contentSv.scrollTo(0, 0);
                chapterLv.setVisibility(View.GONE);
                contentSv.setVisibility(View.VISIBLE);
            }
        });
        // The load starts last, after the adapter and listeners exist, so the async result has
        // something to notify.
        getBookChapter(getIntent().getStringExtra("BookId"));
    }

    @Override
    public void onBackPressed() {
        // A chapter is open, so restore the title and the list instead of finishing the activity.
        if (contentSv.getVisibility() == View.VISIBLE) {
            titleTv.setText(bookTitle);
            contentSv.setVisibility(View.GONE);
            chapterLv.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the current chapters field on every call, so swapping the array and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return chapters.length();
        }

        @Override
        public Object getItem(int position) {
            return chapters.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The built-in one-line layout has a TextView as its root, which the cast below
                // relies on.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView).setText(chapters.optJSONObject(position).optString("ChapterName"));
            return convertView;
        }
    };

    /**
     * Posts the book id, with the stored sign as the ASPXAUTH header; on success the reply's
     * Data.List becomes the chapter array.
     */
    public void getBookChapter(String bookId) {
        Map<String, String> heads = new HashMap<>();
        // Concatenating with an empty string turns a null sign into the text null instead of
        // throwing.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("BookNameId", bookId);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_BOOK_CHAPTER).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getBookChapter", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                // Type 401 marks a lapsed login: the dialog is shown and the chapter list is left
                // unchanged.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(ReadActivity.this);
                    return;
                }
                // getJSONObject and getJSONArray throw if Data or List is absent, so such a reply
                // leaves the old array in place.
                chapters = json.getJSONObject("Data").getJSONArray("List");
                adapter.notifyDataSetChanged();
                if (chapters.length() == 0) {
                    ToastUtil.showToast("暂无章节");
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On a transport failure the library's detail text is shown and the list stays as
                // it was.
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
