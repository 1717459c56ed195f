/*
 * Holds an Id and Name pair and a user-group id and name pair, and offers a constructor that fills
 * only the group pair.
 */
package com.sytanix.tejianyuan.bean;

public class GetDegreeBean {
    private int Id;
    private String Name;

    private int UserGroupId;
    private String UserGroupName;

    /**
     * Id and Name are left at 0 and null; only the group fields are set.
     */
    public GetDegreeBean(int UserGroupId, String UserGroupName) {
        this.UserGroupId = UserGroupId;
        this.UserGroupName = UserGroupName;
    }

    /**
     * Kept because declaring the two-argument constructor removes Java's implicit no-argument one.
     */
    public GetDegreeBean() {
    }

    public int getUserGroupId() {
        return UserGroupId;
    }

    public void setUserGroupId(int UserGroupId) {
        this.UserGroupId = UserGroupId;
    }

    public String getUserGroupName() {
        return UserGroupName;
    }

    public void setUserGroupName(String UserGroupName) {
        this.UserGroupName = UserGroupName;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
