/*
 * A plain data holder for one coupon result, with get/set pairs for each field and three derived
 * getters. getDistanceString turns the stored metre string into a short label. getFourthArea and
 * getThreeArea pick single levels out of the backtick-separated area string. Nothing enforces an
 * order of calls; each derived getter reads the current field value when it is called.
 */
package com.fennozo.ematch.model;

import java.text.DecimalFormat;

public class ResultCoupon {
	
	/**
	 * The three codes that the notifyType field is expected to hold. The class itself never reads
	 * them.
	 */
	public static String NOTIFY_TYPE_EFFECT_TO = "E";
	public static String NOTIFY_TYPE_DEADLINE_TIME = "D";
	public static String NOTIFY_TYPE_CONFUSE_TIME = "C";
	
	/**
	 * Formats with one decimal place and at least one integer digit. Only the kilometre branch of
	 * getDistanceString uses it.
	 */
	DecimalFormat format=new DecimalFormat("#0.0"); 
	
	private String cid;
	private String pid;
	private int bid;
	private String couponName = "";
	private String description = "";
	private String takeType = "";
	private String couponType = "";
	private String effectFrom = "";
	private String effectTo = "";
	private int totalNum;
	private int attnNum;
	private int usedNum;
	private String bizName = "";
	/**
	 * Holds metres as text. getDistanceString parses it, so it must be empty or numeric.
	 */
	private String distance = "";
	private String isTaken = "";// 是否已领取
	private String isAttn = "";// 是否已关注
	private String isBook = "";// 是否已预约
	private String isUsed = "";// 是否已使用
	private String useTime = "";
	private float feedbackRate;
	/**
	 * A backtick-separated list of area levels. getThreeArea returns index 2 and getFourthArea
	 * returns index 3.
	 */
	private String area = "";
	private String address = "";
	private String category = "";
	private String seqNum = "";
	private String notifyType = "";//Notify类型: E / D / C，见 NOTIFY_TYPE_* 常量
	private String picModTime = "";
	private String belong;//归属：eMatch, TTG
	private String cPicUrl;//优惠券图片Url
	private String bpicUrl;//商户logo图片处理后Url
	private String bpicUrl2;//商户logo原图Url
	private String notifyTime = "";
	private int popularity;//TTG优惠券受欢迎程度
	
	/**
	 * Returns "" only for an empty distance. Any other value goes to Double.valueOf, so a null or
	 * non-numeric string throws instead of producing a label.
	 */
	public String getDistanceString() {
		if ("".equals(distance)){
			return "";
		} else {
			String distanceM = "";
			double range = Double.valueOf(distance);
			// Values under 1000 are cut to whole metres, not rounded, so 999.9 gives "999m".
			if (range < 1000) {
				distanceM = Integer.toString((int) range) + "m";
			} else if (range < 10000) {
				distanceM = format.format(range / 1000.0).toString() + "km";
			} else {
				// From 10 km up the kilometres are truncated to an int. So 12800 gives "12km" and
				// 50999 gives "50km", while 51000 gives 51 and is capped to ">50km".
				int dis = (int) (range / 1000.0);
				if (dis > 50) {
					distanceM = ">50km";
				} else {
					distanceM = Integer.toString(dis) + "km";
				}
			}

			return distanceM;
		}
	}
	
	/**
	 * Returns the fourth backtick-separated level, or "" when area is null, empty or has fewer
	 * than four parts. "a`b`c`d" gives "d". String.split drops trailing empty parts, so "a`b`c`"
	 * has only three parts and gives "".
	 */
	public String getFourthArea() {
		if (area != null && !"".equals(area)){
			String[] areas = area.split("`");
			if (areas.length > 3){
				return areas[3];
			} else {
				return "";
			}
		} else {
			return "";
		}
	}
	
	/**
	 * Works the same way as getFourthArea but returns index 2. "a`b`c" gives "c", and "a`b" gives
	 * "".
	 */
	public String getThreeArea() {
		if (area != null && !"".equals(area)){
			String[] areas = area.split("`");
			if (areas.length > 2){
				return areas[2];
			} else {
				return "";
			}
		} else {
			return "";
		}
	}
	
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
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
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTakeType() {
		return takeType;
	}
	public void setTakeType(String takeType) {
		this.takeType = takeType;
	}
	public String getCouponType() {
		return couponType;
	}
	public void setCouponType(String couponType) {
		this.couponType = couponType;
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
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public int getAttnNum() {
		return attnNum;
	}
	public void setAttnNum(int attnNum) {
		this.attnNum = attnNum;
	}
	public int getUsedNum() {
		return usedNum;
	}
	public void setUsedNum(int usedNum) {
		this.usedNum = usedNum;
	}
	public String getBizName() {
		return bizName;
	}
	public void setBizName(String bizName) {
		this.bizName = bizName;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getIsTaken() {
		return isTaken;
	}
	public void setIsTaken(String isTaken) {
		this.isTaken = isTaken;
	}
	public String getIsAttn() {
		return isAttn;
	}
	public void setIsAttn(String isAttn) {
		this.isAttn = isAttn;
	}
	public String getIsBook() {
		return isBook;
	}
	public void setIsBook(String isBook) {
		this.isBook = isBook;
	}
	public String getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}
	public String getUseTime() {
		return useTime;
	}
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public float getFeedbackRate() {
		return feedbackRate;
	}
	public void setFeedbackRate(float feedbackRate) {
		this.feedbackRate = feedbackRate;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getSeqNum() {
		return seqNum;
	}
	public void setSeqNum(String seqNum) {
		this.seqNum = seqNum;
	}
	public String getNotifyType() {
		return notifyType;
	}
	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}
	public String getPicModTime() {
		return picModTime;
	}
	public void setPicModTime(String picModTime) {
		this.picModTime = picModTime;
	}
	/**
	 * Lists fields only up to picModTime. belong, cPicUrl, both bpicUrl fields, notifyTime and
	 * popularity do not appear in the output.
	 */
	@Override
	public String toString() {
		return "ResultCoupon [cid=" + cid + ", pid=" + pid + ", bid=" + bid
				+ ", couponName=" + couponName + ", description=" + description
				+ ", takeType=" + takeType + ", couponType=" + couponType
				+ ", effectFrom=" + effectFrom + ", effectTo=" + effectTo
				+ ", totalNum=" + totalNum + ", attnNum=" + attnNum
				+ ", usedNum=" + usedNum + ", bizName=" + bizName
				+ ", distance=" + distance + ", isTaken=" + isTaken
				+ ", isAttn=" + isAttn + ", isBook=" + isBook + ", isUsed="
				+ isUsed + ", useTime=" + useTime + ", feedbackRate="
				+ feedbackRate + ", area=" + area + ", address=" + address
				+ ", category=" + category + ", seqNum=" + seqNum
				+ ", notifyType=" + notifyType + ", picModTime=" + picModTime
				+ "]";
	}
	public void setBelong(String belong) {
		this.belong = belong;
	}
	public String getBelong() {
		return belong;
	}

	public void setcPicUrl(String cPicUrl) {
		this.cPicUrl = cPicUrl;
	}
	public String getcPicUrl() {
		return cPicUrl;
	}

	public void setBpicUrl(String bpicUrl) {
		this.bpicUrl = bpicUrl;
	}
	public String getBpicUrl() {
		return bpicUrl;
	}
	public void setBpicUrl2(String bpicUrl2) {
		this.bpicUrl2 = bpicUrl2;
	}
	public String getBpicUrl2() {
		return bpicUrl2;
	}
	
	public String getNotifyTime() {
		return notifyTime;
	}
	public void setNotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
	}
	public int getPopularity() {
		return popularity;
	}
	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}
	

}
