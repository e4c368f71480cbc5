/*
 * Detailed user profile: a numeric uid plus name, contact numbers, email, address, an id number,
 * several social-account handles, birthdate, gender and nickname. Every field except uid is a
 * String, null until set and never format-checked, so dates and gender are stored exactly as
 * received.
 */
package com.fennozo.ematch.model;

/** 用户详细信息 */
public class UserInfo {
	// 用户编号
	private long uid;
	// 姓名
	private String name;
	// 手机
	private String mobile;
	// 邮箱
	private String email;
	// 地址
	private String address;
	// 证件号
	private String id;
	// QQ
	private String qq;
	// 微博
	private String weibo1;
	// Facebook
	private String facebook;
	// 电话
	private String tel;
	// 生日
	private String birthdate;
	// 性别
	private String gender;
	// 微信
	private String weixin;
	// 昵称
	private String nickName;

	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Returns the id-number field, which is separate from uid.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getWeibo1() {
		return weibo1;
	}
	public void setWeibo1(String weibo1) {
		this.weibo1 = weibo1;
	}
	public String getFacebook() {
		return facebook;
	}
	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	/**
	 * Birthdate as text, in whatever form it was given.
	 */
	public String getBirthdate() {
		return birthdate;
	}
	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getWeixin() {
		return weixin;
	}
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
