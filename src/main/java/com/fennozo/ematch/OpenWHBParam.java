/*
 * Serializable bundle of user, phone, token, city, coordinates and area id that WHBClient.open
 * passes as an Intent extra.
 */
package com.fennozo.ematch;

import java.io.Serializable;

/**
 * 打开我的红包所需的参数类
 *
 */
public class OpenWHBParam implements Serializable {
	private static final long serialVersionUID = -3710501716403556234L;
	//用户标示
	public String uid;
	//用户手机号码
	public String phoneNumber;
	//用户令牌
	public String token;
	//当前城市
	public String currentCity;
	//当前经度
	public double currentLongitude;
	//当前纬度
	public double currentLatitude;
	//城市ID
	public int area;
	
}
