/*
 * Request data linking a card and mobile number to a merchant coupon by shop id and coupon name.
 * All four fields are strings left null until set.
 */
package com.fennozo.ematch.model;

/** 关联商家优惠 */
public class TTGaddCoupon {
	// 卡号
	private String card;
	// 手机
	private String mobile;
	// 商家编号
	private String shopid;
	// 优惠名称
	private String cname;

	public String getCard() {
		return card;
	}
	public void setCard(String card) {
		this.card = card;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
}
