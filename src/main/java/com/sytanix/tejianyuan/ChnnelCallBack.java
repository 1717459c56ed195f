/*
 * Groups the listener interfaces that presenters and tree widgets use to hand results back to
 * screens. InformationActivity implements InformationCallBack and TreeViewCallBack, and
 * ChangeUserInfoActivity implements UserInfoInterface. Each passes itself to the object that later
 * calls back.
 */
package com.sytanix.tejianyuan;

import com.sytanix.tejianyuan.bean.ArticleInfo;
import com.sytanix.tejianyuan.bean.CourseChannelBean;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.InformaticaChannelBean;
import com.sytanix.tejianyuan.bean.UserInfoBean;
import com.sytanix.tejianyuan.treeview.TreeNode;

import java.util.List;

/**
 * 各页面与 presenter / 控件之间的回调
 */
public class ChnnelCallBack {

    public interface CourseCallBack {
        void responseCourseChannelList(List<CourseChannelBean> list);

        void responseCourseInfoList(List<CourseInfo> list);

        void onCourseDetail(CourseInfo info);
    }

    public interface TreeViewCallBack {
        void onChannelClick(TreeNode node);
    }

    public interface CourseDetailCallBack {
        void onCourseDetail(CourseInfo info);
    }

    public interface UserInfoInterface {
        void responseUserInfo(UserInfoBean infoBean);
    }

    public interface VideoCompelteInterface {
        void VideoCompelteListener();
    }

    /**
     * InformationActivity leaves the article-list method empty and builds its channel tree only
     * from the channel-list method.
     */
    public interface InformationCallBack {
        void responseInformationList(List<ArticleInfo> list);

        void responseInformationChannelList(List<InformaticaChannelBean> list);
    }
}
