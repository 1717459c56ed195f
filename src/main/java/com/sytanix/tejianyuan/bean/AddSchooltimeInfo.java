/*
 * Holds a user's account, name and ID-card string together with a list of typed entries, each an
 * Id, int Value and Name kept in the nested TypeBean. All state is plain fields reached through
 * getters and setters with no validation or defaults, so an unset list stays null.
 */
package com.sytanix.tejianyuan.bean;

import java.util.List;

public class AddSchooltimeInfo {
	private String UserAccount;
	private String UserName;
	private String UserIdCard;
	/**
	 * Stays null until setType is called, and the getter hands back the same list object that was
	 * stored, so a caller's edits to it show up here.
	 */
	private List<TypeBean> Type;

	@Override
	public String toString() {
		// The label is written in lower case, so output reads like
		// addschooltimeInfo{UserAccount='a1', ..., Type=...}, with the list printed by its own
		// toString and each entry by TypeBean.toString.
		return "addschooltimeInfo{" +
				"UserAccount='" + UserAccount + '\'' +
				", UserName='" + UserName + '\'' +
				", UserIdCard='" + UserIdCard + '\'' +
				", Type=" + Type +
				'}';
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

	public String getUserIdCard() {
		return UserIdCard;
	}

	public void setUserIdCard(String userIdCard) {
		UserIdCard = userIdCard;
	}

	public List<TypeBean> getType() {
		return Type;
	}

	public void setType(List<TypeBean> type) {
		Type = type;
	}

	public static class TypeBean {
		private int Id;
		private int Value;
		private String Name;

		public int getId() {
			return Id;
		}

		public void setId(int id) {
			Id = id;
		}

		public int getValue() {
			return Value;
		}

		public void setValue(int value) {
			Value = value;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		@Override
		public String toString() {
			return "TypeBean{" +
					"Id=" + Id +
					", Value=" + Value +
					", Name='" + Name + '\'' +
					'}';
		}
	}
}
