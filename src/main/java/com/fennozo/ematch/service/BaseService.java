/*
 * Makes SOAP calls by hand. toSendBaseService writes an envelope whose method element holds one
 * child per map entry and POSTs it to the base URL plus the service name. It reads the reply as
 * UTF-8 and extracts the text of the first return element. Build params with getMap so child
 * elements keep insertion order. toGetUri separately writes a Base64 image string to a cache file.
 */
package com.fennozo.ematch.service;

import android.net.Uri;
import android.util.Base64;
import android.util.Xml;

import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.StringUtils;
import com.fennozo.ematch.util.ValidateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * WebService调用的基础类(SOAP 1.1)
 */
public class BaseService {

	/**
	 * 取得按放入顺序保存的参数表
	 * @return 参数表
	 */
	public static Map<Object, Object> getMap() {
		// LinkedHashMap keeps insertion order, which fixes the order of the SOAP child elements.
		return new LinkedHashMap<Object, Object>();
	}

	/**
	 * 调用WebService的方法
	 * @param serviceName 服务名称
	 * @param methodName 方法名称
	 * @param params 参数表
	 * @return 服务端返回的return内容，连接失败、超时或服务端出错时返回null
	 */
	public static String toSendBaseService(String serviceName, String methodName, Map<Object, Object> params) {
		StringBuilder body = new StringBuilder();
		body.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		body.append("<ns:" + methodName + " xmlns:ns=\"" + ConstantUtil.WS_NAMESPACE + "\">");
		for (Map.Entry<Object, Object> entry : params.entrySet()) {
			// Keys are written as raw element names and only values pass through escapeXml, so a
			// null value is sent as the text null.
			body.append("<" + entry.getKey() + ">" + escapeXml(entry.getValue()) + "</" + entry.getKey() + ">");
		}
		body.append("</ns:" + methodName + "></soap:Body></soap:Envelope>");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ConstantUtil.WS_BASE_URL + serviceName).openConnection();
			conn.setConnectTimeout(ConstantUtil.REQUET_TIME_OUT);
			conn.setReadTimeout(ConstantUtil.REQUET_TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The same empty SOAPAction header is sent for every method.
			conn.setRequestProperty("SOAPAction", "");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any non-200 status, including a SOAP fault sent with 500, yields null without
			// reading the body.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			return getReturnFromXml(readString(conn.getInputStream()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return.
				conn.disconnect();
			}
		}
	}

	/**
	 * 把服务端返回的base64图片写入缓存文件
	 * @param cacheFile 缓存文件
	 * @param base64 图片的base64编码
	 * @return 缓存文件的Uri，没有图片时返回null
	 */
	public static Uri toGetUri(File cacheFile, String base64) {
		// Both an empty value and the literal text null mean there is no image.
		if (ValidateUtil.isEmpty(base64) || "null".equals(base64)) {
			return null;
		}
		try {
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			// Creates any missing parent folders; an existing file is overwritten.
			cacheFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(cacheFile);
			fos.write(data);
			fos.close();
			return Uri.fromFile(cacheFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 取得SOAP应答中return元素的内容
	 */
	private static String getReturnFromXml(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces processed, getName returns local names, so soap:Fault and ns:return
		// match the plain names below.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(StringUtils.String2InputStream(xml), "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				// A Fault element found before any return element ends the parse with null.
				if ("Fault".equals(parser.getName())) {
					return null;
				}
				if ("return".equals(parser.getName())) {
					// nextText returns the text of the first return element and throws if that
					// element contains child elements.
					return parser.nextText();
				}
			}
			eventType = parser.next();
		}
		return null;
	}

	private static String readString(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		// The bytes are collected whole before decoding, so multi-byte UTF-8 characters split
		// across reads stay intact.
		return bos.toString("UTF-8");
	}

	/**
	 * 转义xml特殊字符，null按"null"输出
	 */
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		// & is replaced first so the entities added by the later replacements are not escaped
		// twice, e.g. a<b becomes a&lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
