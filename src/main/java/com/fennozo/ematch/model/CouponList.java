/*
 * One page of coupon results: the coupon list plus a TTGpage carrying the total item count.
 */
package com.fennozo.ematch.model;

import java.util.List;

/** 优惠券分页列表 */
public class CouponList {
	// 分页信息
	private TTGpage page;
	// 优惠券
	private List<Coupon> coupons;

	public TTGpage getPage() {
		return page;
	}
	public void setPage(TTGpage page) {
		this.page = page;
	}
	public List<Coupon> getCoupons() {
		return coupons;
	}
	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}
}
