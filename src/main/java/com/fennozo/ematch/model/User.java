/*
 * Basic user identity: a numeric uid that defaults to 0, plus a login id and a nickname that are
 * null until set.
 */
package com.fennozo.ematch.model;

/** 用户 */
public class User {
	// 用户编号
	private long uid;
	// 登录名
	private String loginid;
	// 昵称
	private String nickName;

	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getLoginid() {
		return loginid;
	}
	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
