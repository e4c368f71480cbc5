/*
 * Bank card record that is Serializable and adds three display helpers, each deriving text from
 * cardno, cardType or code.
 */
package com.fennozo.ematch.model;

import java.io.Serializable;

/** 银行卡信息 */
public class UserCard implements Serializable {
	/**
	 * Explicit serial version; changing it makes copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 4061285937512340981L;

	// 卡编号
	private String ucid;
	// 用户编号
	private long uid;
	// 卡号
	private String cardno;
	// 卡类型 D 借记卡 C 信用卡
	private String cardType;
	// 银行编号
	private String bankid;
	// 银行名称
	private String bankname;
	// 是否当前使用 Y/N
	private String selectStatus;
	// 添加时间
	private String addTime;
	// 卡积分
	private String availableBalance;
	// 金币数
	private int gold;
	// 登录结果编码
	private String code;

	public String getUcid() {
		return ucid;
	}
	public void setUcid(String ucid) {
		this.ucid = ucid;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getBankid() {
		return bankid;
	}
	public void setBankid(String bankid) {
		this.bankid = bankid;
	}
	public String getBankname() {
		return bankname;
	}
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	public String getSelectStatus() {
		return selectStatus;
	}
	public void setSelectStatus(String selectStatus) {
		this.selectStatus = selectStatus;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getAvailableBalance() {
		return availableBalance;
	}
	public void setAvailableBalance(String availableBalance) {
		this.availableBalance = availableBalance;
	}
	public int getGold() {
		return gold;
	}
	public void setGold(int gold) {
		this.gold = gold;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 隐藏中间位的卡号：前4位 + " **** **** " + 后4位，不足8位原样返回
	 */
	public String getHideCardNo() {
		if (cardno == null) {
			return "";
		}
		// Below 8 characters the kept head and tail would overlap, so the number is shown whole,
		// e.g. 1234567 stays as is.
		if (cardno.length() < 8) {
			return cardno;
		}
		// Keeps the first and last four whatever the length, e.g. 1234567890123456 becomes 1234
		// **** **** 3456.
		return cardno.substring(0, 4) + " **** **** " + cardno.substring(cardno.length() - 4);
	}

	/**
	 * 卡类型名称
	 */
	public String getCardTypeName() {
		if ("D".equals(cardType)) {
			return "借记卡";
		}
		if ("C".equals(cardType)) {
			return "信用卡";
		}
		// Any other type, including null, falls back to the generic label.
		return "银联卡";
	}

	/**
	 * 登录结果编码的说明
	 */
	public String getCodeNameString() {
		if ("0".equals(code)) {
			return "成功";
		}
		if ("1001".equals(code)) {
			return "签名错误";
		}
		if ("1002".equals(code)) {
			return "令牌无效";
		}
		if ("1003".equals(code)) {
			return "用户不存在";
		}
		// Unknown codes are shown in parentheses, e.g. (2001); a null code gives (null).
		return "(" + code + ")";
	}
}
