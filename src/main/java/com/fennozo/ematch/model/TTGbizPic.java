/*
 * A plain holder that links a merchant id to its logo image address, with bpid as its own key.
 */
package com.fennozo.ematch.model;

public class TTGbizPic {
	private String bpid; 
	
	private String bid;//商户ID
	
	private String photoPtr;//商户Logo图片地址

	public String getBpid() {
		return bpid;
	}

	public void setBpid(String bpid) {
		this.bpid = bpid;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getPhotoPtr() {
		return photoPtr;
	}

	public void setPhotoPtr(String photoPtr) {
		this.photoPtr = photoPtr;
	}
}
