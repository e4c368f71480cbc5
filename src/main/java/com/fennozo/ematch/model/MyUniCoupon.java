/*
 * A user's coupon: its id, the owning merchant id as an int, source, merchant and coupon names,
 * validity dates and status, plus the list of linked bank cards. Dates and status are text stored
 * as received, and cards stays null until set.
 */
package com.fennozo.ematch.model;

import java.util.List;

/** 我的优惠券 */
public class MyUniCoupon {
	// 优惠券编号
	private String cid;
	// 商家编号
	private int bid;
	// 来源
	private String belong;
	// 商家名称
	private String bizName;
	// 优惠券名称
	private String couponName;
	// 生效日期
	private String effectFrom;
	// 失效日期
	private String effectTo;
	// 状态
	private String status;
	// 关联的银行卡
	private List<UserCard> cards;

	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public int getBid() {
		return bid;
	}
	public void setBid(int bid) {
		this.bid = bid;
	}
	public String getBelong() {
		return belong;
	}
	public void setBelong(String belong) {
		this.belong = belong;
	}
	public String getBizName() {
		return bizName;
	}
	public void setBizName(String bizName) {
		this.bizName = bizName;
	}
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public String getEffectFrom() {
		return effectFrom;
	}
	public void setEffectFrom(String effectFrom) {
		this.effectFrom = effectFrom;
	}
	public String getEffectTo() {
		return effectTo;
	}
	public void setEffectTo(String effectTo) {
		this.effectTo = effectTo;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Returns the held list itself, so changes a caller makes to it show up here.
	 */
	public List<UserCard> getCards() {
		return cards;
	}
	public void setCards(List<UserCard> cards) {
		this.cards = cards;
	}
}
