/*
 * Holds a group record with an int Id and a Name, plus a string user-group id, a user-group name
 * and PerGroupId, all through plain accessors.
 */
package com.sytanix.tejianyuan.bean;

public class GroupInfo {
   private int Id;
   private String Name;
    /**
     * A String here, while GetDegreeBean keeps its same-named id as an int.
     */
    private String UserGroupId;
    private String UserGroupName;
    private String PerGroupId;

   public String getName() {
      return Name;
   }

   public void setName(String Name) {
      this.Name = Name;
   }
    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }


    public String getUserGroupId() {
        return UserGroupId;
    }

    public void setUserGroupId(String UserGroupId) {
        this.UserGroupId = UserGroupId;
    }

    public String getUserGroupName() {
        return UserGroupName;
    }

    public void setUserGroupName(String UserGroupName) {
        this.UserGroupName = UserGroupName;
    }

    public String getPerGroupId() {
        return PerGroupId;
    }

    public void setPerGroupId(String perGroupId) {
        PerGroupId = perGroupId;
    }


   @Override
   public String toString() {
      // Prints only UserGroupName, so an unset name gives GroupInfo{UserGroupName='null'}.
      return "GroupInfo{" +
              "UserGroupName='" + UserGroupName + '\'' +
              '}';
   }
}
