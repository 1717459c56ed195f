/*
 * Wraps the list of declarations to vote on. Each entry is read-only except Result, whose setter
 * lets the vote code be changed in place.
 */
package com.sytanix.tejianyuan.bean;

import java.util.List;

/** 职称评审投票列表；Result 0 未投，1 赞同，2 不赞同，3 弃投 */
public class ReviewTitleInfo {
    private List<ListBean> List;

    public List<ListBean> getList() {
        return List;
    }

    public static class ListBean {
        /**
         * An int here but a String in SetReviewInfo, so it needs converting when a vote is built.
         */
        private int DeclarationId;
        private String Name;
        private String Score;
        private int Result;

        public int getDeclarationId() {
            return DeclarationId;
        }

        public String getName() {
            return Name;
        }

        public String getScore() {
            return Score;
        }

        public int getResult() {
            return Result;
        }

        public void setResult(int result) {
            Result = result;
        }
    }
}
