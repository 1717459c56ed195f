/*
 * The three tabs live in two parallel arrays indexed 0 to 2, and showTab is the only place that
 * creates, shows or hides fragments and recolors the buttons. Fragments are tagged tab0 to tab2,
 * so that after recreation onCreate finds the restored ones instead of adding duplicates. The
 * activity registers itself in MyApplication.mainActivity for the rest of the app and clears that
 * reference when destroyed.
 */
package com.sytanix.tejianyuan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.sytanix.tejianyuan.activity.ExamTrainingActivity;
import com.sytanix.tejianyuan.fragment.HomeFragment;
import com.sytanix.tejianyuan.fragment.InformationFragment;
import com.sytanix.tejianyuan.fragment.MeFragment;

import version.CheckVersion;

/**
 * The launcher: hosts the tabs 首页, 资讯 and 我的. Each tab's fragment is added once and then shown or
 * hidden, which the fragments follow in onHiddenChanged.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Data handed from the home banner to the exam screen. Static because the readers
     * (CourseActivity, ExamTrainingActivity) ask a fresh MainActivity object for it.
     */
    private static Bundle fragmentData;
    private Fragment[] fragments;
    private Button[] tabs;
    /**
     * A value of -1 means no tab is shown yet, so the first showTab(0) is never skipped.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.mainActivity = this;
        tabs = new Button[]{(Button) findViewById(R.id.tab_home), (Button) findViewById(R.id.tab_info), (Button) findViewById(R.id.tab_me)};
        for (Button tab : tabs) {
            tab.setOnClickListener(this);
        }
        fragments = new Fragment[3];
        // On restore, the fragment manager has already re-added the fragments; without looking
        // them up by tag, showTab would add a second copy of each.
        if (savedInstanceState != null) {
            for (int i = 0; i < 3; i++) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
        }
        showTab(0);
        new CheckVersion(this).startCheck();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    void showTab(int index) {
        // Re-tapping the visible tab does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides every existing fragment before adding or showing the target, so exactly one tab's
        // fragment is visible.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (fragments[index] == null) {
            // Indexes 0, 1 and 2 create the home, information and me fragments; the tag matches
            // the lookup done on restore.
            fragments[index] = index == 0 ? new HomeFragment() : index == 1 ? new InformationFragment() : new MeFragment();
            transaction.add(R.id.main_content, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // Unlike plain commit, this does not throw after the state has been saved; the cost is
        // that such a change can be lost on restore.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab's text turns red and the others gray.
            tabs[i].setTextColor(i == index ? Color.RED : Color.GRAY);
        }
        current = index;
    }

    /**
     * Writes the static field, so data set through any MainActivity object is visible through all
     * of them.
     */
    public void setFragmentData(Bundle bundle) {
        fragmentData = bundle;
    }

    public Bundle getFragmentData() {
        return fragmentData;
    }

    /**
     * Opens the exam training screen, which reads "ChannelID" and "Title" from getFragmentData().
     */
    public void toExamFragment() {
        startActivity(new Intent(this, ExamTrainingActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global only if it still points here, so a newer MainActivity that registered
        // first is not erased.
        if (MyApplication.mainActivity == this) {
            MyApplication.mainActivity = null;
        }
    }
}
