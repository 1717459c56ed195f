/*
 * Shows the signed-in user's messages. onCreate binds the list to an adapter that reads straight
 * from the messages JSONArray, then getMessageCenter posts once for page 1 with up to 100 rows,
 * sending the stored sign in the ASPXAUTH header. A successful reply replaces the array with
 * Data.List and refreshes both the list and the empty-state text; a Type of 401 opens the logout
 * dialog instead. Only this single request is made, with no paging or later refresh.
 */
package com.sytanix.tejianyuan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity {
    ListView listView;
    TextView emptyTv;
    /**
     * Starts as an empty array so the adapter reports zero rows until the reply arrives.
     */
    JSONArray messages = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        listView = (ListView) findViewById(R.id.message_lv);
        emptyTv = (TextView) findViewById(R.id.message_emptyTv);
        findViewById(R.id.message_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // adapter is a field initializer, so it already exists here even though it is declared
        // further down; field initializers run when the activity is constructed, before onCreate.
        listView.setAdapter(adapter);
        getMessageCenter();
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.length();
        }

        @Override
        public Object getItem(int position) {
            return messages.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when the list has none to reuse, and both
            // text lines are overwritten on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            JSONObject msg = messages.optJSONObject(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(msg.optString("Title"));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(msg.optString("Content") + "\n" + msg.optString("CreateDate"));
            return convertView;
        }
    };

    public void getMessageCenter() {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("Rows", "100");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GetMessageCenter).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getMessageCenter", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                // Type is read as a string, so both a numeric 401 and the text "401" match; in
                // that case the list is left as it was.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(MessageActivity.this);
                    return;
                }
                // The whole array is swapped rather than appended to, so the adapter, which reads
                // the field on every call, shows only this reply's rows.
                messages = json.getJSONObject("Data").getJSONArray("List");
                adapter.notifyDataSetChanged();
                emptyTv.setVisibility(messages.length() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
