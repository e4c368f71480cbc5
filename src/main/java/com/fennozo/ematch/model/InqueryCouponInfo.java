/*
 * Coupon query criteria: user id and verify code, current location, and filters for scope,
 * keyword, category, area, distance and feedback rate, plus coupon type, a coupon value, sort
 * order and a merchant id. It has no coupon-presence flag. Every field is a String and stays null
 * until set.
 */
package com.fennozo.ematch.model;

/** 优惠查询条件 */
public class InqueryCouponInfo {
	// 用户编号
	private String userid;
	// 验证码
	private String verifycode;
	// 当前位置
	private String currLocation;
	// 查询范围
	private String scope;
	// 关键字
	private String keyword;
	// 分类
	private String category;
	// 区域
	private String area;
	// 距离
	private String distance;
	// 优惠类型
	private String couponType;
	// 好评率
	private String feedbackRate;
	// 优惠值
	private String value;
	// 排序
	private String sort;
	// 商家编号
	private String bid;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getVerifycode() {
		return verifycode;
	}
	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}
	public String getCurrLocation() {
		return currLocation;
	}
	public void setCurrLocation(String currLocation) {
		this.currLocation = currLocation;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getCouponType() {
		return couponType;
	}
	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}
	public String getFeedbackRate() {
		return feedbackRate;
	}
	public void setFeedbackRate(String feedbackRate) {
		this.feedbackRate = feedbackRate;
	}
	/**
	 * Coupon value as text; no numeric parsing happens here.
	 */
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	/**
	 * Merchant id as text here, while MyUniCoupon and ResultProduct hold bid as an int, so values
	 * must be converted between the two.
	 */
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
}
