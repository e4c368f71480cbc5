/*
 * Builds strings of random decimal digits from one shared Random.
 */
package com.fennozo.ematch.util;

import java.util.Random;

/** 随机数工具类 */
public class RandomUtil {

	private static final Random RANDOM = new Random();

	/**
	 * 取指定位数的随机数字串
	 */
	public static String getRandomIntNum(int length) {
		// A negative or zero length gives capacity 0 and skips the loop, returning "". Each digit
		// is 0 to 9, so a leading 0 is possible.
		StringBuilder sb = new StringBuilder(Math.max(length, 0));
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
