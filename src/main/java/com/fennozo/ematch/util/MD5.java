/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex digits.
 */
package com.fennozo.ematch.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5签名工具类 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 取字符串UTF-8字节的MD5，返回32位小写十六进制
	 */
	public static String encode(String str) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder(32);
		for (byte b : digest) {
			// Each byte becomes two digits, high nibble first. The & 0xf mask drops sign
			// extension, so byte -1 (0xff) gives "ff".
			sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return sb.toString();
	}
}
