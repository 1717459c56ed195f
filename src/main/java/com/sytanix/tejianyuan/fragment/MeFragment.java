/*
 * Personal-center screen: it shows the user's name, opens other activities from its entries and
 * handles logging out. Each time it resumes or is shown again it asks UserInfoPresenter for the
 * user's info, and the presenter reports back through responseUserInfo. Logging out runs in this
 * order: a confirmation dialog, cancelling every download in MyApplication.downloadInfoMap, an
 * asynchronous LoginOut request sent with the current sign, a reset of the local User, and then
 * the login screen.
 */
package com.sytanix.tejianyuan.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.DownloadActivity;
import com.sytanix.tejianyuan.activity.FeedbackActivity;
import com.sytanix.tejianyuan.activity.LoginActivity;
import com.sytanix.tejianyuan.activity.MyCourseActivity;
import com.sytanix.tejianyuan.activity.MyCreditsActivity;
import com.sytanix.tejianyuan.activity.MyExamActivity;
import com.sytanix.tejianyuan.activity.MyOrderActivity;
import com.sytanix.tejianyuan.activity.MyShoppingCardActivity;
import com.sytanix.tejianyuan.activity.PxActivity;
import com.sytanix.tejianyuan.activity.RankingActivity;
import com.sytanix.tejianyuan.activity.SchooltimeActivity;
import com.sytanix.tejianyuan.activity.SetActivity;
import com.sytanix.tejianyuan.activity.SpecialCourseActivity;
import com.sytanix.tejianyuan.bean.HttpResult;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.bean.UserInfoBean;
import com.sytanix.tejianyuan.present.UserInfoPresenter;
import com.sytanix.tejianyuan.utils.ImeiUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.NetworkStatus;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 个人中心界面
 */
public class MeFragment extends Fragment implements View.OnClickListener, ChnnelCallBack.UserInfoInterface {

    /**
     * Created in onCreateView with this fragment as its callback; initData calls it.
     */
    private UserInfoPresenter userInfoPresenter;
    /**
     * Created on the first logout attempt and reused after that.
     */
    AlertDialog showDlg;
    private View view;
    private Button myCursor, myClass, timeCommit;
    Button studyTime, llShoppingCard, llMyOrder, setRat, fg_feedbackLat, myExamLat;
    private LinearLayout me_download;
    private ImageView me_head;
    private TextView fg_name;    //头像中的名字
    private TextView fg_requireCreditsTv;
    private TextView fg_getCreditsTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across calls, and initViews binds it again each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_me, container, false);
        }
        initViews();
        // Each call to onCreateView creates a new presenter.
        userInfoPresenter = new UserInfoPresenter(this, getActivity());
        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again by a show/hide transaction gets no onResume of its own, so it is
        // called here to reload the user info.
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user info is fetched again on every resume.
        initData();
    }

    public void initViews() {
        studyTime = (Button) view.findViewById(R.id.ll_my_study_time);
        myCursor = (Button) view.findViewById(R.id.my_cursor);
        myClass = (Button) view.findViewById(R.id.my_class);
        timeCommit = (Button) view.findViewById(R.id.time_committing);
        setRat = (Button) view.findViewById(R.id.fg_set_rat);
        fg_feedbackLat = (Button) view.findViewById(R.id.fg_feedbackLat);
        myExamLat = (Button) view.findViewById(R.id.myExamLat);
        llShoppingCard = (Button) view.findViewById(R.id.ll_shopping_car);
        llMyOrder = (Button) view.findViewById(R.id.ll_my_order);
        me_head = (ImageView) view.findViewById(R.id.me_head);
        me_download = (LinearLayout) view.findViewById(R.id.me_download);
        fg_name = (TextView) view.findViewById(R.id.fg_name);
        fg_requireCreditsTv = (TextView) view.findViewById(R.id.fg_requireCreditsTv);
        fg_getCreditsTv = (TextView) view.findViewById(R.id.fg_getCreditsTv);
        myCursor.setOnClickListener(this);
        myClass.setOnClickListener(this);
        timeCommit.setOnClickListener(this);
        setRat.setOnClickListener(this);
        studyTime.setOnClickListener(this);
        llShoppingCard.setOnClickListener(this);
        llMyOrder.setOnClickListener(this);
        me_head.setOnClickListener(this);
        fg_feedbackLat.setOnClickListener(this);
        me_download.setOnClickListener(this);
        myExamLat.setOnClickListener(this);
        // These three entries need no field; they are looked up only to attach the click listener.
        view.findViewById(R.id.outLoginBtn).setOnClickListener(this);
        view.findViewById(R.id.me_ranking).setOnClickListener(this);
        view.findViewById(R.id.me_special).setOnClickListener(this);

    }

    private void initData() {
        LogUtils.e("initData", User.getInstance().isLogin() + "");
        // Fetches only when logged in and NetworkStatus reports a value above 0; logged in but
        // offline keeps the shown name, and logged out clears it.
        if (User.getInstance().isLogin() && NetworkStatus.getNetWorkStatus(getActivity()) > 0) {
            userInfoPresenter.GetUserInfo();
        } else if (!User.getInstance().isLogin()) {
            fg_name.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the view id; any id not listed here does nothing.
        switch (v.getId()) {
            case R.id.my_cursor:
                startActivity(new Intent(getActivity(), MyCourseActivity.class));
                break;
            case R.id.my_class:
                intent = new Intent(getActivity(), PxActivity.class);
                // The flag is passed as the string "true", not as a boolean.
                intent.putExtra("isFromMe", "true");
                startActivity(intent);
                break;
            case R.id.time_committing:
                startActivity(new Intent(getActivity(), SchooltimeActivity.class));
                break;
            case R.id.fg_set_rat:
                intent = new Intent(getActivity(), SetActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.fg_feedbackLat:
                intent = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_my_study_time:
                startActivity(new Intent(getActivity(), MyCreditsActivity.class));
                break;
            case R.id.ll_shopping_car:
                startActivity(new Intent(getActivity(), MyShoppingCardActivity.class));
                break;
            case R.id.ll_my_order:
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
            case R.id.me_download:
                intent = new Intent(getActivity(), DownloadActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.myExamLat:
                intent = new Intent(getActivity(), MyExamActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.me_ranking:
                startActivity(new Intent(getActivity(), RankingActivity.class));
                break;
            case R.id.me_special:
                startActivity(new Intent(getActivity(), SpecialCourseActivity.class));
                break;
            case R.id.outLoginBtn:
                showLoginOutDialog("提醒", "确定要退出登录吗?");
                break;
            default:
                break;
        }
    }

    public void showLoginOutDialog(String title, String content) {
        if (showDlg == null) {
            showDlg = new AlertDialog.Builder(getActivity()).create();
        }
        // Back and outside taps can't close it; only its two buttons can.
        showDlg.setCancelable(false);
        // show() comes first so the dialog exists before its window content is replaced by the
        // custom layout and its views are looked up.
        showDlg.show();

        Window window = showDlg.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView contentTV = ((TextView) window.findViewById(R.id.dialog_content));
        contentTV.setText(content);
        Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
        Button confimBtn = (Button) window.findViewById(R.id.btn_confim);
        // Listeners are attached again on each call, replacing those from the previous call on the
        // reused dialog.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDlg.dismiss();
            }
        });
        confimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDlg.dismiss();
                //停止所有下载
                Collection<Callback.Cancelable> cancelables = MyApplication.downloadInfoMap.values();
                for (Callback.Cancelable cancelable : cancelables) {
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                }
                // The arguments are read before reset() on the next line, so the request still
                // carries the old sign.
                LoginOut(ImeiUtils.getAdresseMAC(getActivity()), User.getInstance().getSign());
                // The local user is cleared at once, without waiting for the server's reply.
                User.getInstance().reset();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * The MAC value is sent as a parameter and the sign as the ASPXAUTH header.
     */
    public void LoginOut(String Mac, String ASPXAUTH) {
        Map<String, String> params = new HashMap<>();
        params.put("Mac", Mac);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", ASPXAUTH);
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addHeads(heads)
                        .addParams(params)
                        .setUrl("https://training.example/api/mobile/LoginOut?")
                        .setRequestType(1)
                        .build(), new com.jylib.callback.Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // The user is reset even when the request fails, but not saved.
                        User.getInstance().reset();
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        // The reply is parsed only to be logged.
                        HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        LogUtils.e("LoginOut", result.toString());
                        User.getInstance().reset();
                        // Saving after the reset stores the cleared user; only the success path
                        // does this.
                        User.getInstance().save();
                    }
                }
        );
    }

    @Override
    public void responseUserInfo(UserInfoBean userInfoBean) {
        // A null bean leaves the shown name unchanged.
        if (userInfoBean != null) {
            fg_name.setText(userInfoBean.getUsername());
        }

    }
}
