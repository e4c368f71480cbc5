/*
 * Request data for putting a coupon onto a card: coupon id, mobile, card number, order id, two
 * extra fields and a notify URL. All of them are strings left null until set.
 */
package com.fennozo.ematch.model;

/** 提交到卡的优惠券 */
public class PutInCard {
	// 优惠券编号
	private String cid;
	// 手机
	private String mobile;
	// 卡号
	private String card;
	// 订单号
	private String orderid;
	// 附加信息
	private String extra;
	// 附加信息2
	private String extra2;
	// 通知地址
	private String notify_url;

	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * Full card number as given; nothing here masks it, unlike UserCard.getHideCardNo.
	 */
	public String getCard() {
		return card;
	}
	public void setCard(String card) {
		this.card = card;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getExtra2() {
		return extra2;
	}
	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}
	public String getNotify_url() {
		return notify_url;
	}
	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}
}
