/*
 * Merchant contact data: an address, three phone numbers, and a position whose latitude and
 * longitude are kept as strings. All fields are null until set, and nothing here parses or checks
 * them.
 */
package com.fennozo.ematch.model;

/** 商家信息 */
public class BizInfo {
	// 地址
	private String address;
	// 预订电话
	private String bookPhone;
	// 固定电话
	private String tel;
	// 手机
	private String mobile;
	// 纬度
	private String lat;
	// 经度
	private String lng;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBookPhone() {
		return bookPhone;
	}
	public void setBookPhone(String bookPhone) {
		this.bookPhone = bookPhone;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * Latitude as unparsed text; convert it before any numeric use.
	 */
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
}
