/*
 * Calls KclzWebService for partner-user card and gold operations: checking a login and getting its
 * current card, exchanging gold for card points, switching the current card, fetching a business
 * with its coupon names, and linking a coupon to the user's card. Each direct request puts
 * AuthManager's token into a map from BaseService.getMap. It returns either the raw reply, or a
 * model parsed from that reply. Adding a card and parsing card XML are handed to TTGService, and
 * business fields are read with BizService.getBizInfoFromXml.
 */
package com.fennozo.ematch.service;

import android.util.Xml;

import com.fennozo.ematch.model.BizData;
import com.fennozo.ematch.model.TTGaddCoupon;
import com.fennozo.ematch.model.UserCard;
import com.fennozo.ematch.util.StringUtils;
import com.fennozo.ematch.util.ValidateUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 我的红包(合作方用户、银联卡、金币)有关的webservice
 */
public class KclzService {

	private static final String WEB_SERVICE_NAME = "KclzWebService";

	/**
	 * 验证合作方用户登录并取得其当前使用的卡、金币
	 * @param ver 版本
	 * @param uid 合作方用户标示
	 * @param mobile 手机号码
	 * @param area 城市ID
	 * @param token 合作方用户令牌
	 * @return 用户卡信息，登录验证失败时uid为0；服务端无返回时为null
	 */
	public static UserCard getKclzUserCurrCard(String ver, String uid, String mobile, int area, String token) {
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("ver", ver);
		map.put("uid", uid);
		map.put("mobile", mobile);
		// area is sent as an int, unlike the other string parameters.
		map.put("area", area);
		// Two tokens travel together: the app's own token under "token", and the partner user's
		// token under "userToken".
		map.put("userToken", token);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, "getKclzUserCurrCard", map);
		if (res != null) {
			return getUserCardFromXml(res);
		}
		return null;
	}

	/**
	 * 金币兑换为卡的积分
	 * @return success或fail，服务端无返回时为null
	 */
	public static String goldChangePoint(String uid, String mobile, String cardno, int gold, String ver, String x) {
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		map.put("mobile", mobile);
		map.put("cardno", cardno);
		// gold is sent as an int amount.
		map.put("gold", gold);
		map.put("ver", ver);
		map.put("x", x);
		return BaseService.toSendBaseService(WEB_SERVICE_NAME, "goldChangePoint", map);
	}

	/**
	 * 添加银联卡
	 * @param uid 用户ID
	 * @param cardno 卡号
	 * @param selectStatus 是否设为当前使用的卡(Y/N)
	 * @return 卡的xml、fail或varifyFail，服务端无返回时为null
	 */
	public static String addUserUniCard(String uid, String cardno, String selectStatus) {
		UserCard card = new UserCard();
		// uid is set only when it fits in an int, which is what ValidateUtil.isInteger checks. A
		// uid such as "3000000000" therefore leaves the card's uid unset, even though
		// Long.parseLong could read it.
		if (ValidateUtil.isInteger(uid)) {
			card.setUid(Long.parseLong(uid));
		}
		card.setCardno(cardno);
		card.setSelectStatus(selectStatus);
		return TTGService.addUserCard(card);
	}

	/**
	 * 解析卡的xml
	 * @param xml 卡的xml
	 * @return 卡信息，没有卡时为null
	 */
	public static UserCard getUserCardFromXml(String xml) {
		return TTGService.getUserCardFromXml(xml);
	}

	/**
	 * 变更当前使用的卡
	 * @return success或fail，服务端无返回时为null
	 */
	public static String changeBankCard(String currUcid, String newUcid, String mobile) {
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("currUcid", currUcid);
		map.put("newUcid", newUcid);
		map.put("mobile", mobile);
		return BaseService.toSendBaseService(WEB_SERVICE_NAME, "changeBankCard", map);
	}

	/**
	 * 取得添通宝商家信息及用户已关联的优惠
	 * @param bid 商家ID
	 * @param uid 用户ID
	 * @return 商家信息，服务端无返回时为null
	 */
	public static BizData getTTGBizInfoById(String bid, String uid) {
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bid", bid);
		map.put("uid", uid);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, "getTTGBizInfoById", map);
		// A reply whose text is the word "null" is treated the same as no reply.
		if (res == null || "null".equals(res)) {
			return null;
		}
		BizData bizData = new BizData();
		// The same reply is parsed twice: once by BizService for the business fields, and once
		// below for the coupon names. A parse error in either pass leaves those fields unset, but
		// bizData is still returned.
		bizData.setBizInfo(BizService.getBizInfoFromXml(res));
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(StringUtils.String2InputStream(res), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("cnames".equals(parser.getName())) {
						bizData.setCnames(parser.nextText());
					}
					if ("relatedCnames".equals(parser.getName())) {
						bizData.setRelatedCnames(parser.nextText());
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bizData;
	}

	/**
	 * 用户的卡关联商家的优惠
	 * @param uid 用户ID
	 * @param belong 商家来源
	 * @param addCoupon 卡号、手机、商家、优惠名称
	 * @return success或fail，服务端无返回时为null
	 */
	public static String relatedBusiness(String uid, String belong, TTGaddCoupon addCoupon) {
		StringBuilder xmlBuff = new StringBuilder();
		xmlBuff.append("<?xml version='1.0' encoding='UTF-8'?>");
		xmlBuff.append("<addCoupon>");
		// Each value is passed through TTGService.escapeXml before it is embedded. Characters such
		// as & or < in a coupon name then cannot break the document.
		xmlBuff.append("<card>" + TTGService.escapeXml(addCoupon.getCard()) + "</card>");
		xmlBuff.append("<mobile>" + TTGService.escapeXml(addCoupon.getMobile()) + "</mobile>");
		xmlBuff.append("<shopid>" + TTGService.escapeXml(addCoupon.getShopid()) + "</shopid>");
		xmlBuff.append("<cname>" + TTGService.escapeXml(addCoupon.getCname()) + "</cname>");
		xmlBuff.append("</addCoupon>");
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		map.put("belong", belong);
		// The whole document built above is sent as one string parameter named xml.
		map.put("xml", xmlBuff.toString());
		return BaseService.toSendBaseService(WEB_SERVICE_NAME, "relatedBusiness", map);
	}
}
