/*
 * Mutable holder that groups a BizInfo and a TTGshopInfo with two plain strings, cnames and
 * relatedCnames. It has no logic, so each getter returns what the last setter stored, or null if
 * none was called.
 */
package com.fennozo.ematch.model;

public class BizData {
	
	private BizInfo bizInfo;
	private TTGshopInfo shopInfo;
	private String cnames;
	private String relatedCnames;

	public BizInfo getBizInfo() {
		return bizInfo;
	}
	public void setBizInfo(BizInfo bizInfo) {
		this.bizInfo = bizInfo;
	}
	public TTGshopInfo getShopInfo() {
		return shopInfo;
	}
	public void setShopInfo(TTGshopInfo shopInfo) {
		this.shopInfo = shopInfo;
	}
	public String getRelatedCnames() {
		return relatedCnames;
	}
	public void setRelatedCnames(String relatedCnames) {
		this.relatedCnames = relatedCnames;
	}
	public String getCnames() {
		return cnames;
	}
	public void setCnames(String cnames) {
		this.cnames = cnames;
	}
}
