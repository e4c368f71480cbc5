/*
 * Turns times in seconds into short Chinese relative phrases or month-day clock text.
 */
package com.fennozo.ematch.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	/**
	 * oldTime is in seconds. The limits are strict, so 90,000 s ago gives 1天前 and exactly 3,600 s
	 * gives 60分钟前. An interval of 60 s or less, or a future time, gives 刚刚.
	 */
	public static String converTime(long oldTime) {
		String result = null;

		// 当前时间(秒)
		long now = System.currentTimeMillis() / 1000;
		long interval = now - oldTime;
		
		// 超过一天的
		if(interval > 24*60*60L) {
			long days = interval/(24*60*60); 
			result = days + "天前";
		} else if(interval > 3600L) {
			long hour = interval/3600;
			result = hour + "小时前";
		} else if(interval > 60L) {
			long minute = interval/60;
			result = minute + "分钟前";
		} else {
			result = "刚刚";
		}

		return result;
	}
	
	/**
	 * Takes an interval in seconds and ignores its sign, so -7,200 and 7,200 both give 2小时前.
	 */
	public static String converTime2(long interval) {
		String result = null;

		if(interval < 0) {
			interval = -interval;
		}
		
		// 超过一天的
		if(interval > 24*60*60L) {
			long days = interval/(24*60*60); 
			result = days + "天前";
		} else if(interval > 3600L) {
			long hour = interval/3600;
			result = hour + "小时前";
		} else if(interval > 60L) {
			long minute = interval/60;
			result = minute + "分钟前";
		} else {
			result = "刚刚";
		}

		return result;
	}

	/**
	 * 将秒数转换为月日+时分格式
	 * @param timestamp 从1970年到目前的秒数
	 * @return 标准时间，如08月18日 11:32
	 */
	public static String getStandardTime(long timestamp){
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		// Seconds are multiplied to milliseconds for Date, and the format uses the default time
		// zone.
		Date dateTime = new Date(timestamp*1000);
		sdf.format(dateTime);
		return sdf.format(dateTime);
		
	}
	
}
