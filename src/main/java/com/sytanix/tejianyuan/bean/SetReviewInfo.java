/*
 * Write-only vote: both fields have setters but no getters, so only reflection, such as
 * serialization, reads them.
 */
package com.sytanix.tejianyuan.bean;

/** 提交的一条投票 */
public class SetReviewInfo {
    private String DeclarationId;
    private String Type;

    public void setDeclarationId(String declarationId) {
        DeclarationId = declarationId;
    }

    public void setType(String type) {
        Type = type;
    }
}
