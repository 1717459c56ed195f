/*
 * Both flags are strings, so callers compare them with "true" rather than reading a boolean.
 */
package com.sytanix.tejianyuan.bean;

/** 培训班详情：是否可签到、可报名("true"/"false") */
public class Pxdetali {
    private String SignInFlag;
    private String SignUpFlag;

    public String getSignInFlag() {
        return SignInFlag;
    }

    public String getSignUpFlag() {
        return SignUpFlag;
    }
}
