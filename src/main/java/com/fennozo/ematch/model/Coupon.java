/*
 * Mutable data record for one coupon, with public string constants that name the codes expected in
 * couponType, isBook, status, takeType and useType. It has no logic: every accessor reads or
 * writes one private field directly. Nothing checks a value against the constants, and no setter
 * keeps counts or dates consistent with each other. After the no-argument constructor, reference
 * fields are null and int fields are 0.
 */
package com.fennozo.ematch.model;

public class Coupon {
    
    // Constant
    public static final String COUPON_TYPE_DISCOUNT = "D";
    /**
     * Single-letter codes for couponType, together with the D code just above; setCouponType
     * accepts any string, so keeping to D, F, E and V is up to callers.
     */
    public static final String COUPON_TYPE_FREE = "F";
    public static final String COUPON_TYPE_EXCHANGE = "E";
    public static final String COUPON_TYPE_VOUCHER = "V";
    /**
     * Values for isBook, matching the Y/N noted on that field; compare them with equals, since the
     * field is a plain String.
     */
    public static final String IS_BOOK_YES = "Y";
    public static final String IS_BOOK_NO = "N";
    /**
     * Values for status; the class defines no transitions between them, so setStatus can change
     * any value into any other.
     */
    public static final String COUPON_STATUS_OPEN = "OPEN";
    public static final String COUPON_STATUS_NEW = "NEW";
    public static final String COUPON_STATUS_ACTIVE = "ACTIVE";
    public static final String COUPON_STATUS_MODIFY = "MODIFY";
    public static final String COUPON_STATUS_COMPLETE = "COMPLETE";
    /**
     * Values for takeType; setTakeType stores them as given.
     */
    public static final String TAKE_TYPE_NEED_TAKE = "TAKE";
    public static final String TAKE_TYPE_NOT_NEED_TAKE = "UNTAKE";
    public static final String TAKE_TYPE_AUTO_TAKE = "AUTO";
    /**
     * Values for useType; setUseType stores them as given.
     */
    public static final String USE_TYPE_JUST_USE = "USE";
    public static final String USE_TYPE_JUST_SHARE = "SHARE";
    public static final String USE_TYPE_USE_AND_SHARE = "BOTH";

	// 优惠券属性
	private String cid;
	/**
	 * cid and pid are kept as text while bid below is an int, so an unset bid reads as 0, not
	 * null.
	 */
	private String pid;
	private int bid;
	private String couponType;
	private String couponCat;
	/**
	 * valueType and value are both plain strings; the amount in value is never parsed here.
	 */
	private String valueType;
	private String value;
	private String couponName;
	private String couponNameEng;
	private String description;
	private String descriptionEng;
	/**
	 * Picture data comes in ptr/buff string pairs, one pair for photo and one for tdc; nothing
	 * ties the two members of a pair together.
	 */
	private String photoPtr;
	private String photoBuff;
	private String tdcBuff;
	private String tdcPtr;
	/**
	 * Validity bounds are stored as unparsed strings, and nothing checks that effectFrom comes
	 * before effectTo.
	 */
	private String effectFrom;
	private String effectTo;
	/**
	 * The counters below default to 0 and are set independently; for example, setUsedNum never
	 * compares usedNum with totalNum.
	 */
	private int totalNum;
	private int attentionNum;
	private int confirmNum;            // 累计提交数
	private int usedNum;
	private int reserveNum;
	private String detail;              // 详细说明
	private String specialTip;          // 限制提示
	private String condition;           // 使用条件
	private String benefit;             // 给谁带来利益
	private String isBook;              // 是否需要预约使用，Y/N
	private int eachUsed;               // 每个会员限制多少量
	private int onceUsed;               // 每次消费时优惠券可用数
	/**
	 * Expected to hold one of the COUPON_STATUS_* values, but any string is accepted.
	 */
	private String status;
	/**
	 * These four timestamps are plain strings, and this class imposes no format on them.
	 */
	private String createTime;
	private String modifyTime;
	private String notifyTime;
	private String picModifyTime;
	private String takeType;
	private String useType;
	/**
	 * bizName and proName are independent fields; nothing here derives them from bid or pid.
	 */
	private String bizName;
	private String proName;
	/**
	 * isAtten is an int, not one of the Y/N string codes that isBook uses.
	 */
	private int isAtten;
	/**
	 * This field's accessors are getcPicUrl and setcPicUrl, with a lowercase c, unlike getBpicUrl
	 * for bpicUrl.
	 */
	private String cPicUrl;
	private String bpicUrl;
	private String bpicUrl2;
	private String belong;
	private String bookPhone;
	/**
	 * Coordinates are held as strings and are never parsed in this class.
	 */
	private String lat;
	private String lng;
	private String address;
	private String cardno;
	/**
	 * Separate from totalNum above despite the similar name: getTotalnum and setTotalnum touch
	 * only this field, and getTotalNum and setTotalNum touch only the other.
	 */
	private int totalnum;
	
	/**
	 * Leaves every reference field null and every int field 0; no constructor fills fields.
	 */
	public Coupon() {}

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

	/**
	 * Takes an int, so an id held as text must be converted before this call.
	 */
	public void setBid(int bid) {
		this.bid = bid;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCouponNameEng() {
		return couponNameEng;
	}

	public void setCouponNameEng(String couponNameEng) {
		this.couponNameEng = couponNameEng;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescriptionEng() {
		return descriptionEng;
	}

	public void setDescriptionEng(String descriptionEng) {
		this.descriptionEng = descriptionEng;
	}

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

    public String getTdcBuff() {
        return tdcBuff;
    }

    public void setTdcBuff(String tdcBuff) {
        this.tdcBuff = tdcBuff;
    }

    public String getTdcPtr() {
        return tdcPtr;
    }

    public void setTdcPtr(String tdcPtr) {
        this.tdcPtr = tdcPtr;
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

	/**
	 * Writes totalNum only; totalnum at the end of the class keeps its own value.
	 */
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getUsedNum() {
		return usedNum;
	}

	/**
	 * Stored unchanged even when it exceeds totalNum or reserveNum.
	 */
	public void setUsedNum(int usedNum) {
		this.usedNum = usedNum;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public int getReserveNum() {
		return reserveNum;
	}

	public void setReserveNum(int reserveNum) {
		this.reserveNum = reserveNum;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getBenefit() {
		return benefit;
	}

	public void setBenefit(String benefit) {
		this.benefit = benefit;
	}

	public String getSpecialTip() {
		return specialTip;
	}

	public void setSpecialTip(String specialTip) {
		this.specialTip = specialTip;
	}

    public String getIsBook() {
        return isBook;
    }

    /**
     * Any string is stored, not only IS_BOOK_YES or IS_BOOK_NO.
     */
    public void setIsBook(String isBook) {
        this.isBook = isBook;
    }

    public int getEachUsed() {
        return eachUsed;
    }

    public void setEachUsed(int eachUsed) {
        this.eachUsed = eachUsed;
    }

    public int getOnceUsed() {
        return onceUsed;
    }

    public void setOnceUsed(int onceUsed) {
        this.onceUsed = onceUsed;
    }

    public String getStatus() {
        return status;
    }

    /**
     * No check against the COUPON_STATUS_* constants happens here.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(int attentionNum) {
        this.attentionNum = attentionNum;
    }

    public int getIsAtten() {
        return isAtten;
    }

    public void setIsAtten(int isAtten) {
        this.isAtten = isAtten;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCouponCat() {
        return couponCat;
    }

    public void setCouponCat(String couponCat) {
        this.couponCat = couponCat;
    }

    public String getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
    }

    public String getPicModifyTime() {
        return picModifyTime;
    }

    public void setPicModifyTime(String picModifyTime) {
        this.picModifyTime = picModifyTime;
    }

    public int getConfirmNum() {
        return confirmNum;
    }

    public void setConfirmNum(int confirmNum) {
        this.confirmNum = confirmNum;
    }

    public String getTakeType() {
        return takeType;
    }

    public void setTakeType(String takeType) {
        this.takeType = takeType;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public void setBpicUrl(String bpicUrl) {
        this.bpicUrl = bpicUrl;
    }

    public String getBpicUrl() {
        return bpicUrl;
    }

    /**
     * The lowercase c after set follows the field name cPicUrl.
     */
    public void setcPicUrl(String cPicUrl) {
        this.cPicUrl = cPicUrl;
    }

    public String getcPicUrl() {
        return cPicUrl;
    }

    public void setBpicUrl2(String bpicUrl2) {
        this.bpicUrl2 = bpicUrl2;
    }

    public String getBpicUrl2() {
        return bpicUrl2;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getBelong() {
        return belong;
    }

    public void setBookPhone(String bookPhone) {
        this.bookPhone = bookPhone;
    }

    public String getBookPhone() {
        return bookPhone;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLng() {
        return lng;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getCardno() {
        return cardno;
    }
    
    /**
     * Returns totalnum, not totalNum; the two differ only in case, and no code here copies one
     * into the other.
     */
    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }
}
