/*
 * Holds one day of attendance for a training class: the class id, an open flag, the date and four
 * SignInfo slots for morning and afternoon sign-in and sign-out. TrainingId and OpenFlag are
 * write-only, so only reflection, such as a serializer, reads them. The date and the four slots
 * can be both read and replaced.
 */
package com.sytanix.tejianyuan.bean;

/** 培训班某天的上午/下午签到签退 */
public class SignData {
    private int TrainingId;
    private boolean OpenFlag;
    private String SignInDate;
    /**
     * Each of the four slots stays null until set or filled by parsing.
     */
    private SignInfo AmSignIn;
    private SignInfo AmSignOut;
    private SignInfo PmSignIn;
    private SignInfo PmSignOut;

    public void setTrainingId(int trainingId) {
        TrainingId = trainingId;
    }

    public void setOpenFlag(boolean openFlag) {
        OpenFlag = openFlag;
    }

    public String getSignInDate() {
        return SignInDate;
    }

    public void setSignInDate(String signInDate) {
        SignInDate = signInDate;
    }

    public SignInfo getAmSignIn() {
        return AmSignIn;
    }

    public void setAmSignIn(SignInfo amSignIn) {
        AmSignIn = amSignIn;
    }

    public SignInfo getAmSignOut() {
        return AmSignOut;
    }

    public void setAmSignOut(SignInfo amSignOut) {
        AmSignOut = amSignOut;
    }

    public SignInfo getPmSignIn() {
        return PmSignIn;
    }

    public void setPmSignIn(SignInfo pmSignIn) {
        PmSignIn = pmSignIn;
    }

    public SignInfo getPmSignOut() {
        return PmSignOut;
    }

    public void setPmSignOut(SignInfo pmSignOut) {
        PmSignOut = pmSignOut;
    }
}
