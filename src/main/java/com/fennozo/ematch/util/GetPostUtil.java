/*
 * Sends one JSON POST with HttpURLConnection and reads the whole reply as UTF-8 text. Any
 * exception or non-200 status gives null, and the connection is disconnected on every path.
 */
package com.fennozo.ematch.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP POST工具类 */
public class GetPostUtil {

	private static final String CHARSET = "UTF-8";

	/**
	 * 以POST方式发送JSON内容，返回应答文本；出错或应答不是200时返回null
	 */
	public static String sendPost(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The same ConstantUtil timeout applies to connecting and to each read.
			conn.setConnectTimeout(ConstantUtil.REQUET_TIME_OUT);
			conn.setReadTimeout(ConstantUtil.REQUET_TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// A null body is sent as an empty one.
			byte[] data = (body == null ? "" : body).getBytes(CHARSET);
			// The length is set in encoded bytes, not characters, so the body is streamed with a
			// fixed length instead of being chunked.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// On any status other than 200 the reply body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					reply.write(buffer, 0, len);
				}
				// The reply is decoded as UTF-8 whatever charset the response headers name.
				return reply.toString(CHARSET);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
