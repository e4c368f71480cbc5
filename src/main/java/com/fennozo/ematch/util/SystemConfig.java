package com.fennozo.ematch.util;

import com.fennozo.ematch.model.UserCard;

/**
 * 系统环境变量
 *
 */
public class SystemConfig {

	/**
	 * 当前定位城市
	 */
	public static String city;
	/**
	 * 当前定位区域
	 */
	public static String[] districts;
	/**
	 * 当前定位纬度
	 */
	public static double lat;
	/**
	 * 当前定位经度
	 */
	public static double lon;
	/**
	 * 当前手动选择的地址
	 */
	public static String address;
	/**
	 * 当前用户选择的卡信息
	 */
	public static UserCard currentUserCard;
	/**
	 * 当前用户选择的城市
	 */
	public static String currentCity;

}
