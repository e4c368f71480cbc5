/*
 * Groups one response into its result code, shop details, coupon details and a list of point-scale
 * entries. It has only get/set pairs and no checks, so each part may be null.
 */
package com.fennozo.ematch.model;

import java.util.List;

public class TTGcoupon {
	// 响应内容字段，结果编码
	private String r;
	private TTGshopInfo shopInfo;
	private TTGcouponInfo couponInfo;
	private List<TTGpointScale> pointScales;

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public TTGshopInfo getShopInfo() {
		return shopInfo;
	}

	public void setShopInfo(TTGshopInfo shopInfo) {
		this.shopInfo = shopInfo;
	}

	public TTGcouponInfo getCouponInfo() {
		return couponInfo;
	}

	public void setCouponInfo(TTGcouponInfo couponInfo) {
		this.couponInfo = couponInfo;
	}

	public List<TTGpointScale> getPointScales() {
		return pointScales;
	}

	public void setPointScales(List<TTGpointScale> pointScales) {
		this.pointScales = pointScales;
	}
}
