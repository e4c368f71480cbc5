/*
 * Builds the auth token for service calls. It DES-encrypts text under ConstantUtil.PASSWORD_KEY in
 * ECB mode, then Base64-encodes the result without line breaks.
 */
package com.fennozo.ematch.service;

import android.util.Base64;

import com.fennozo.ematch.util.ConstantUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 访问WebService的认证
 */
public class AuthManager {

	/**
	 * 用DES加密字符串
	 * @param text 明文
	 * @return base64编码的密文，加密失败返回null
	 */
	public static String getEncrypt(String text) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec takes the first 8 key bytes and throws if there are fewer.
			cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(ConstantUtil.PASSWORD_KEY.getBytes("UTF-8"))));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 取得用户的认证令牌(加密的当前时间)
	 * @return 认证令牌
	 */
	public static String getUserAuthToken() {
		// The token encrypts the current epoch milliseconds as decimal text, so calls made in
		// different milliseconds get different tokens.
		return getEncrypt(String.valueOf(System.currentTimeMillis()));
	}
}
