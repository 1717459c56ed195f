/*
 * Keeps one lazily created User for the whole process, shared through getInstance(). The instance
 * is serialised to JSON with Gson under one key, in a private preferences file that has the same
 * name as that key. Setters only change memory, so callers call save() afterwards for a change to
 * survive. reset() puts the same fields back to their declared defaults. Login state depends
 * solely on Sign being non-empty.
 */
package com.sytanix.tejianyuan.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sytanix.tejianyuan.MyApplication;

/**
 * 当前登录用户。字段名与登录接口返回的 JSON 键一致；save() 存入 SharedPreferences，
 * getInstance() 首次调用时从中恢复，因此重启后仍保持登录。
 */
public class User {
    private static final String PREFS = "user";
    private static User instance;

    private String Sign;
    private String UserAccount;
    private String UserName;
    private String Roles = "";
    private String ExpertType = "";
    private boolean IsInner;
    private String TotalCredit = "0";
    private String ScoreRank = "";

    /**
     * Synchronized so that two threads cannot both see null and build separate instances; this
     * class never replaces the instance once it is set.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            String json = prefs().getString(PREFS, null);
            // A missing key, or JSON that Gson parses to null, falls back to a fresh User with the
            // field defaults above.
            instance = json == null ? null : new Gson().fromJson(json, User.class);
            if (instance == null) {
                instance = new User();
            }
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        // Sign is the token PxFragment sends as its ASPXAUTH header; null or "" both read as
        // logged out.
        return !TextUtils.isEmpty(Sign);
    }

    public void save() {
        // apply() writes asynchronously, so the stored copy may briefly lag behind memory.
        prefs().edit().putString(PREFS, new Gson().toJson(this)).apply();
    }

    /** 退出登录：清空内存中的用户信息（需 save() 才写入存储） */
    public void reset() {
        Sign = null;
        UserAccount = null;
        UserName = null;
        Roles = "";
        ExpertType = "";
        IsInner = false;
        TotalCredit = "0";
        ScoreRank = "";
    }

    public String getSign() {
        return Sign;
    }

    public void setSign(String sign) {
        Sign = sign;
    }

    public String getUserAccount() {
        return UserAccount;
    }

    public void setUserAccount(String userAccount) {
        UserAccount = userAccount;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getRoles() {
        return Roles;
    }

    public void setRoles(String roles) {
        Roles = roles;
    }

    public String getExpertType() {
        return ExpertType;
    }

    public void setExpertType(String expertType) {
        ExpertType = expertType;
    }

    public boolean isInner() {
        return IsInner;
    }

    public void setInner(boolean inner) {
        IsInner = inner;
    }

    public String getTotalCredit() {
        return TotalCredit;
    }

    public void setTotalCredit(String totalCredit) {
        TotalCredit = totalCredit;
    }

    public String getScoreRank() {
        return ScoreRank;
    }

    public void setScoreRank(String scoreRank) {
        ScoreRank = scoreRank;
    }
}
