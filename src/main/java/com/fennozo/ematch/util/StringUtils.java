/*
 * Wraps a string's UTF-8 bytes in an in-memory stream; a null string throws NullPointerException
 * from getBytes.
 */
package com.fennozo.ematch.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/** 字符串工具类 */
public class StringUtils {

	/**
	 * 字符串转为UTF-8编码的输入流
	 */
	public static InputStream String2InputStream(String str) {
		return new ByteArrayInputStream(str.getBytes(Charset.forName("UTF-8")));
	}
}
