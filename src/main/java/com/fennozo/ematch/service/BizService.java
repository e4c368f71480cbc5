/*
 * Fetches one business's details and photo lists from BizWebService and turns the XML replies into
 * model objects with an Android pull parser. Each request carries the app token from AuthManager
 * plus the business id. The two photo methods go through getCacheOrSend, which keeps one cache
 * file per method and business under ConstantUtil.contentCache and stores every non-null reply
 * there. getBizInfoFromXml is package-visible so that KclzService can run it on its own reply.
 * Parse exceptions are printed, and whatever was built up to that point is returned.
 */
package com.fennozo.ematch.service;

import android.content.Context;
import android.util.Xml;

import com.fennozo.ematch.model.BizInfo;
import com.fennozo.ematch.model.BizPhoto;
import com.fennozo.ematch.model.TTGbizPic;
import com.fennozo.ematch.util.ConfigCache;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 商家信息的webservice
 */
public class BizService {

	/**
	 * Service name passed to BaseService.toSendBaseService by every request in this class.
	 */
	private static final String WEB_SERVICE_NAME = "BizWebService";

	/**
	 * 根据商家ID取得商家信息
	 * @param bid 商家ID
	 * @return 商家信息，没有返回null
	 */
	public static BizInfo getBizInfoById(String bid) {
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bid", bid);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, "getBizInfoById", map);
		// A null reply leaves the caller with null. A reply that has no bizInfo tag also gives
		// null, because getBizInfoFromXml then never creates an object.
		if (res != null) {
			return getBizInfoFromXml(res);
		}
		return null;
	}

	/**
	 * 取得商家的全部图片
	 * @param bid 商家ID
	 * @param isCache 是否使用本地缓存
	 * @return 图片列表，服务端无返回时为null
	 */
	public static List<BizPhoto> getBizAllPhotos(String bid, boolean isCache, Context context) {
		// When isCache is false the cached copy is not read, but a fresh non-null reply still
		// overwrites it.
		String res = getCacheOrSend("getBizAllPhotos", bid, isCache, context);
		if (res == null) {
			return null;
		}
		List<BizPhoto> photos = new ArrayList<BizPhoto>();
		BizPhoto photo = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(StringUtils.String2InputStream(res), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Each photo tag creates a new BizPhoto and adds it to the list at once. The
					// field tags that follow fill in that most recent photo.
					if ("photo".equals(parser.getName())) {
						photo = new BizPhoto();
						photos.add(photo);
					}
					if ("bpid".equals(parser.getName())) {
						photo.setBpid(parser.nextText());
					}
					if ("bid".equals(parser.getName())) {
						photo.setBid(parser.nextText());
					}
					if ("index".equals(parser.getName())) {
						// The text of index is read as an int, so "3" becomes 3. Text that is not
						// a number throws, which ends parsing in the catch below, and the photos
						// collected so far are still returned.
						photo.setIndex(Integer.parseInt(parser.nextText()));
					}
					if ("photoPtr".equals(parser.getName())) {
						photo.setPhotoPtr(parser.nextText());
					}
					if ("picModTime".equals(parser.getName())) {
						photo.setPicModTime(parser.nextText());
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photos;
	}

	/**
	 * 取得添通宝商家的图片地址
	 * @param bid 商家ID
	 * @return 图片列表，服务端无返回时为null
	 */
	public static List<TTGbizPic> getBizImages(String bid, Context context) {
		// The cache flag is fixed to true here, so an unexpired cached reply is preferred over a
		// network call.
		String res = getCacheOrSend("getBizImages", bid, true, context);
		if (res == null) {
			return null;
		}
		List<TTGbizPic> pics = new ArrayList<TTGbizPic>();
		TTGbizPic pic = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(StringUtils.String2InputStream(res), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Each pic tag starts a new TTGbizPic, and the following bpid, bid and
					// photoPtr tags fill it in.
					if ("pic".equals(parser.getName())) {
						pic = new TTGbizPic();
						pics.add(pic);
					}
					if ("bpid".equals(parser.getName())) {
						pic.setBpid(parser.nextText());
					}
					if ("bid".equals(parser.getName())) {
						pic.setBid(parser.nextText());
					}
					if ("photoPtr".equals(parser.getName())) {
						pic.setPhotoPtr(parser.nextText());
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pics;
	}

	/**
	 * 优先读取未过期的本地缓存，否则请求服务并缓存结果
	 */
	private static String getCacheOrSend(String methodName, String bid, boolean isCache, Context context) {
		// The file name joins the method name and the bid. For example, getBizImages with bid 2
		// gives getBizImages2, so each method and business pair has its own file.
		File cacheFile = new File(ConstantUtil.contentCache, methodName + bid);
		if (isCache) {
			// A null result from ConfigCache.getUrlCache falls through to a network request.
			String cache = ConfigCache.getUrlCache(cacheFile, context);
			if (cache != null) {
				return cache;
			}
		}
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bid", bid);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, map);
		// Only non-null replies are written, so a failed request leaves the previous cache file
		// untouched.
		if (res != null) {
			ConfigCache.setUrlCache(res, cacheFile);
		}
		return res;
	}

	/**
	 * 解析商家信息xml，KclzService解析bizData时也使用
	 */
	static BizInfo getBizInfoFromXml(String xml) {
		BizInfo bizInfo = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(StringUtils.String2InputStream(xml), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// The object exists only after a bizInfo tag. Field tags are applied to it,
					// and with no such tag the method returns null.
					if ("bizInfo".equals(parser.getName())) {
						bizInfo = new BizInfo();
					}
					if ("address".equals(parser.getName())) {
						bizInfo.setAddress(parser.nextText());
					}
					if ("bookPhone".equals(parser.getName())) {
						bizInfo.setBookPhone(parser.nextText());
					}
					if ("tel".equals(parser.getName())) {
						bizInfo.setTel(parser.nextText());
					}
					if ("mobile".equals(parser.getName())) {
						bizInfo.setMobile(parser.nextText());
					}
					if ("lat".equals(parser.getName())) {
						bizInfo.setLat(parser.nextText());
					}
					// The longitude arrives in a tag named log and is stored with setLng.
					if ("log".equals(parser.getName())) {
						bizInfo.setLng(parser.nextText());
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bizInfo;
	}
}
