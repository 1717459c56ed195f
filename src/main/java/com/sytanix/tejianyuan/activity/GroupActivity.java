/*
 * Walks a department tree one level per request. Each tap records the chosen group, appends its
 * name to a path map held in MyApplication, and asks the server for that group's children. If a
 * request for the chosen group returns no children, the group is handed back to the caller as the
 * result and the screen closes; otherwise the children replace the list. The first request asks
 * for parent 1 with nothing selected, so an empty top level only leaves the list empty.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.GroupInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 部门选择：逐级进入下级单位，选到没有下级的单位时把 groupName/groupId 交回 RegisterActivity
 */
public class GroupActivity extends BaseActivity {
    ListView listView;
    TextView pathTv;
    List<GroupInfo> groupList = new ArrayList<>();
    /**
     * The last tapped group; it stays null until the first tap, which is how the callback tells
     * the root request from a drill-down.
     */
    GroupInfo selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        listView = (ListView) findViewById(R.id.group_lv);
        pathTv = (TextView) findViewById(R.id.group_pathTv);
        findViewById(R.id.group_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = groupList.get(position);
                // Shared application state keyed by level number, so putting at path.size()
                // appends the next level.
                Map<Integer, String> path = MyApplication.getInstance().selectGroupMap;
                path.put(path.size(), selected.getUserGroupName());
                // Example: tapping group A and then group B stores 0 to A and 1 to B, and the
                // label joins the stored names with " > ".
                pathTv.setText(TextUtils.join(" > ", path.values()));
                getGroupList(selected.getUserGroupId());
            }
        });
        // Requests the root level with parent id 1; selected is still null, so an empty reply
        // cannot end the screen.
        getGroupList("1");
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView).setText(groupList.get(position).getUserGroupName());
            return convertView;
        }
    };

    /**
     * Each reply replaces the whole list instead of merging, since a level shows the children of
     * one parent only.
     */
    public void getGroupList(String parentId) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("ParentId", parentId);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GetGroupList).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getGroupList", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(GroupActivity.this);
                    return;
                }
                List<GroupInfo> list = JsonUitl.stringToList(json.getJSONObject("Data").getJSONArray("GroupInfoList").toString(), GroupInfo.class);
                // An empty child list after a tap means the selected group has no lower level, so
                // it becomes the result.
                if (list.isEmpty() && selected != null) {
                    Intent data = new Intent();
                    data.putExtra("groupName", selected.getUserGroupName());
                    // The id arrives as a string but is returned as an int; parseInt throws on a
                    // non-numeric id, before setResult runs.
                    data.putExtra("groupId", Integer.parseInt(selected.getUserGroupId()));
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                // Replacing the field is enough because the adapter reads groupList on every call.
                groupList = list;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
