/*
 * One product search hit: product id, merchant id as an int, name, price, sold count, area and
 * picture modification time. Every field except the merchant id is kept as a string.
 */
package com.fennozo.ematch.model;

/** 产品搜索结果 */
public class ResultProduct {
	// 产品编号
	private String pid;
	// 商家编号
	private int bid;
	// 产品名称
	private String productName;
	// 价格
	private String productPrice;
	// 已售数量
	private String soleNum;
	// 区域
	private String area;
	// 图片修改时间
	private String picModTime;

	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public int getBid() {
		return bid;
	}
	public void setBid(int bid) {
		this.bid = bid;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * Price as text, so formatting and arithmetic are left to the caller.
	 */
	public String getProductPrice() {
		return productPrice;
	}
	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}
	/**
	 * Sold count as text, not a number.
	 */
	public String getSoleNum() {
		return soleNum;
	}
	public void setSoleNum(String soleNum) {
		this.soleNum = soleNum;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getPicModTime() {
		return picModTime;
	}
	public void setPicModTime(String picModTime) {
		this.picModTime = picModTime;
	}
}
