/*
 * Mutable bean for one photo record: string ids bpid and bid, an int index, and the strings
 * photoPtr, photoBuff and picModTime. String fields start as empty strings, not null, and index
 * starts at 0, so unset values read as "" or 0.
 */
package com.fennozo.ematch.model;

public class BizPhoto {

	private String bpid="";
	private String bid="";
	private int index;
	private String photoPtr="";
	private String photoBuff="";
	private String picModTime="";

	public String getPhotoPtr() {
		return photoPtr;
	}
	public void setPhotoPtr(String photoPtr) {
		this.photoPtr = photoPtr;
	}
	
	public String getPhotoBuff() {
		return photoBuff;
	}
	public void setPhotoBuff(String photoBuff) {
		this.photoBuff = photoBuff;
	}

	public String getPicModTime() {
		return picModTime;
	}
	public void setPicModTime(String picModTime) {
		this.picModTime = picModTime;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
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
	
}
