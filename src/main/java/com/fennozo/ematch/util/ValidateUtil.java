/*
 * Null-or-empty checks for strings and collections, plus a test for whether a string parses as an
 * int.
 */
package com.fennozo.ematch.util;

import java.util.Collection;

/** 校验工具类 */
public class ValidateUtil {

	/**
	 * 字符串为null或""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 字符串不为null且不为""
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 集合为null或没有元素
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * 是否为int范围内的整数（可带正负号），即Integer.valueOf不会出错
	 */
	public static boolean isInteger(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			// "+5" and "-5" pass, while "2147483648" fails because it is one past
			// Integer.MAX_VALUE.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
