/*
 * Shows the current user's downloaded courses and lets them remove courses either one at a time by
 * swiping or in bulk through an edit mode. initdata reloads the list from the course DAO on every
 * resume and connects the adapter's check and swipe-delete callbacks to checkedByPosition. That
 * map of list position to checked state is shared by onClick, the delete button and the
 * confirmation dialog. Confirming the dialog pauses and forgets the files of every checked course,
 * clears its rows in the three DAOs, deletes its folder under the download root, and then drops
 * those rows from courseList. The edit text toggles edit mode, which turns swiping off and shows
 * the select-all and delete bar.
 */
package com.sytanix.tejianyuan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.AppConstants;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.Down_SwipeAdapter;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.db.DownCourseIndoDao;
import com.sytanix.tejianyuan.db.DownFileDao;
import com.sytanix.tejianyuan.db.DownFinishCourseDao;
import com.sytanix.tejianyuan.downmanager.DownFileInfo;
import com.sytanix.tejianyuan.downmanager.DownManager;
import com.sytanix.tejianyuan.utils.Filehelper;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.widget.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView down_edit;
    private RecyclerView download_rlv;
    private TextView download_allselect,download_del,down_space;
    private LinearLayout download_delLayout;
    private ImageView download_nodata;


    //数据库访问接口
    private DownCourseIndoDao downCourseIndoDao;
    private DownFinishCourseDao downFinishCourseDao;
    private DownFileDao downFileDao;
    /**
     * Keys are adapter positions into courseList, and values say whether that row is marked for
     * deletion. A false value means unmarked, so every reader checks the value and not just the
     * key. Positions stop matching once courseList is rebuilt or shortened, which is why initdata
     * and the confirm handler both clear the map.
     */
    HashMap<Integer,Boolean> checkedByPosition=new HashMap<>();

    //下载的课程列表
    private List<CourseInfo> courseList=new ArrayList<>();
    //下载课程的适配器
    private Down_SwipeAdapter downloadAdapter;

    /**
     * True while the select-all/delete bar is showing and swiping is off. The dialog's cancel
     * handler reads it to tell a single swipe delete apart from a bulk delete.
     */
    private boolean editMode=false;//决定按钮出现区域
    /**
     * Records whether the next select-all tap should check or uncheck every row. Leaving edit mode
     * resets it so the label and state start over.
     */
    private boolean allSelect=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        downCourseIndoDao=new DownCourseIndoDao();
        downFinishCourseDao=new DownFinishCourseDao();
        downFileDao=new DownFileDao();
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded each time the screen returns to the front, so DAO changes made
        // while it was hidden show up and stale positions are dropped.
        initdata();
        editMode = false;

    }

    /**
     * Clears old selections and queries the current user's courses. An empty result shows the
     * no-data image and hides the edit text; otherwise a fresh Down_SwipeAdapter is built with the
     * check and swipe callbacks. In both cases the free-space label is refreshed and the adapter
     * field is handed to DownManager.
     */
    private void initdata() {
        checkedByPosition.clear();
        courseList=downCourseIndoDao.findCourseList(User.getInstance().getUserName());
        if (courseList.size()==0){
            download_rlv.setAdapter(null);
            download_nodata.setVisibility(View.VISIBLE);
            down_edit.setVisibility(View.GONE);
        }else{
            Log.e("courseList",""+courseList.size());
            download_nodata.setVisibility(View.GONE);
            down_edit.setVisibility(View.VISIBLE);
            downloadAdapter=new Down_SwipeAdapter(this,courseList);
            download_rlv.setAdapter(downloadAdapter);
            downloadAdapter.setCheckInterface(new Down_SwipeAdapter.CheckInterface() {
                @Override
                public void checkGroup(int position, boolean isChecked) {
                    // Unchecks are recorded as false rather than removed, and the delete paths
                    // skip false entries.
                    checkedByPosition.put(position,isChecked);
                }
            });
            downloadAdapter.setOnDelListener(new Down_SwipeAdapter.onSwipeListener() {
                @Override
                public void onDel(int pos) {
                    // A swipe delete marks only this row and reuses the bulk confirmation dialog,
                    // so the confirm handler needs no separate path for it.
                    checkedByPosition.put(pos, true);
                    dialog();
                }
            });
         }
        // Free internal storage in bytes, formatted into a readable size for the label under the
        // list.
        long data_usableSpace = Filehelper.getInstance().getAvailableInternalMemorySize(this);
        down_space.setText("手机可用空间 "+Formatter.formatFileSize(this, data_usableSpace));
        LogUtils.e("data_spac2", Formatter.formatFileSize( this, data_usableSpace));
        DownManager.getInstance().setDownCourseAdapter(downloadAdapter);
    }


    /**
     * Shows a custom confirmation layout inside an AlertDialog. The layout is set on the dialog's
     * window after show(), and the two buttons are looked up from that window.
     */
    protected void dialog() {
        final AlertDialog alertDialog=new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        //这句代码用来加载多布局文件的
        window.setContentView(R.layout.dialog_deletefile);
        Button cannel=(Button)window.findViewById(R.id.btn_cancel);
        Button confim=(Button)window.findViewById(R.id.btn_confim);
        confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Deleted positions are collected here and removed from courseList only after the
                // loop, so removals cannot shift the indices still being read from the map.
                List<Integer> positions = new ArrayList<>();
                Iterator<Map.Entry<Integer, Boolean>> iterator = checkedByPosition.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Boolean> next = iterator.next();
                    int pos = next.getKey();
                    boolean checked = next.getValue();
                    if (checked) {
                        //将指定课程名的课程信息从数据库中删除
                        CourseInfo courseInfo = courseList.get(pos);
                        //根据课程名查询每个课程中的文件，将其从下载队列中删除
                        List<DownFileInfo> courseInfos = downCourseIndoDao.findCourseInfoList(courseInfo.getCourseId());
                        for(int i=0;i<courseInfos.size();i++){
                            //删除下载文件的集合
                            DownManager.getInstance().pause(courseInfos.get(i));
                            MyApplication.downMap.remove(courseInfos.get(i).getCourseName()+courseInfos.get(i).getDownName());
                       }
                        positions.add(pos);
                        // The course is cleared from all three DAOs: download info and finished
                        // records by course id, and file info by course name. Its folder under
                        // AppConstants.downrootPath is then deleted from disk.
                        downCourseIndoDao.deleteDownInfoByName(courseInfo.getCourseId());
                        downFileDao.deleteDownFileInfo(courseInfo.getCourseName());
                        downFinishCourseDao.deleteFinishCourse(courseInfo.getCourseId());
                        //根据课程名删除已下载的课程
                        Filehelper.getInstance().deleteAllFiles(new File(AppConstants.downrootPath,courseInfo.getCourseName()));
                   }
                }
                //倒叙排除
                Collections.sort(positions, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                for (int position = positions.size() - 1; position >= 0; position--) {
                    // pos is a primitive int, so List.remove(int) removes by index and not by
                    // value.
                    int pos= positions.get(position);
                    courseList.remove(pos);
                }
                // After deleting, the screen leaves edit mode: selections are cleared, the delete
                // bar is hidden, swiping is turned back on and the adapter redraws.
                checkedByPosition.clear();
                down_edit.setText("编辑");
                download_delLayout.setVisibility(View.GONE);
                downloadAdapter.setSwipeEnable(true);
                editMode=false;
                downloadAdapter.isShow(false);
                downloadAdapter.notifyDataSetChanged();
            }
        });
        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        // Fires for the cancel button and for a tap outside the dialog. Outside edit mode the mark
        // came from a swipe delete, so it is dropped and cannot be swept into a later bulk delete.
        // In edit mode the user's checks are kept.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!editMode) {
                    checkedByPosition.clear();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Binds the views, gives the list a vertical layout with dividers, and sends back, edit,
     * select-all and delete taps to onClick.
     */
    private void initview() {
        back = (ImageView) findViewById(R.id.download_back);
        download_nodata=(ImageView)findViewById(R.id.download_nodata);
        back.setOnClickListener(this);
        down_edit=(TextView)findViewById(R.id.down_edit);
        download_rlv=(RecyclerView)findViewById(R.id.download_rlv);
        download_rlv.setLayoutManager(new LinearLayoutManager(this));
        download_rlv.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
        down_space=(TextView)findViewById(R.id.down_space);
        download_allselect=(TextView)findViewById(R.id.download_allselect);
        download_delLayout=(LinearLayout)findViewById(R.id.download_delLayout);
        download_del=(TextView)findViewById(R.id.download_delete);
        down_edit.setOnClickListener(this);
        download_allselect.setOnClickListener(this);
        download_del.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.down_edit:
                // An empty list has nothing to edit, and the edit text is hidden in that case
                // anyway.
                if (courseList.size()==0)
                    return;
                // Leaving edit mode unchecks every row in both checkedByPosition and the course
                // beans, so edit mode starts again with nothing selected.
                if (editMode){
                    download_delLayout.setVisibility(View.GONE);
                    downloadAdapter.setSwipeEnable(true);
                    down_edit.setText("编辑");
                    download_allselect.setText("全选");
                    allSelect=false;
                    editMode=false;
                    downloadAdapter.isShow(editMode);
                    for (int i=0;i<courseList.size();i++){
                        checkedByPosition.put(i, false);
                        courseList.get(i).setChoosed(false);
                    }
                    downloadAdapter.notifyDataSetChanged();
                }else{
                    download_delLayout.setVisibility(View.VISIBLE);
                    downloadAdapter.setSwipeEnable(false);
                    down_edit.setText("取消");
                    downloadAdapter.isShow(true);
                    editMode=true;

                }
                break;
            case R.id.download_back:
                finish();
                break;
            case R.id.download_allselect:
                if (allSelect){
                    // Select-all writes every position into checkedByPosition and sets each bean's
                    // chosen flag. This makes the adapter show the ticks and lets the delete path
                    // see them.
                    for (int i=0;i<courseList.size();i++){
                        checkedByPosition.put(i, false);
                        courseList.get(i).setChoosed(false);
                    }
                    allSelect=false;
                    download_allselect.setText("全选");
                }else{
                    for (int i=0;i<courseList.size();i++){
                        checkedByPosition.put(i, true);
                        courseList.get(i).setChoosed(true);
                    }
                    allSelect=true;
                    download_allselect.setText("取消全选");
                }
                downloadAdapter.notifyDataSetChanged();
                break;
            case R.id.download_delete:
                //先进行非空判断
                Iterator<Boolean> iterator = checkedByPosition.values().iterator();
                while (iterator.hasNext()) {
                    boolean checked = iterator.next();
                    if (checked){
                        dialog();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
