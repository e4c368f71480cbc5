/*
 * Wraps calls to one remote web service and converts between model objects and XML. Each public
 * call takes a map from BaseService.getMap(), adds the current token from
 * AuthManager.getUserAuthToken() and its own named parameters, then sends them with
 * BaseService.toSendBaseService under a fixed service name and a per-call method name. Some calls
 * return the raw response string. Others feed the response to a private XmlPullParser routine that
 * builds UserCard, MyUniCoupon or CouponList objects. Two builders turn a PutInCard list or a
 * UserCard into an XML request body, passing every field through escapeXml.
 */
package com.fennozo.ematch.service;

import android.util.Xml;

import com.fennozo.ematch.model.Coupon;
import com.fennozo.ematch.model.CouponList;
import com.fennozo.ematch.model.MyUniCoupon;
import com.fennozo.ematch.model.PutInCard;
import com.fennozo.ematch.model.TTGpage;
import com.fennozo.ematch.model.UserCard;
import com.fennozo.ematch.util.StringUtils;
import com.fennozo.ematch.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Every member is static and the only field is a constant, so no state is shared between calls.
 * The token is read again on each request rather than stored here.
 */
public class TTGService {
	
	/**
	 * Passed as the first argument of every toSendBaseService call in this class; only the method
	 * name and parameter map change from call to call.
	 */
	private static final String WEB_SERVICE_NAME_TTG = "TTGcouponWebService";
	/**
	 * 搜索优惠券
	 * @return
	 */
	public static CouponList searchCoupon(String searchCondition,int start,int pageNum){
		// The method name and the map keys searchCondition, start and pageNum are sent as they
		// stand, so they must match the names the remote side expects.
		String methodName = "searchCoupon";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("searchCondition", searchCondition);
		map.put("start", start);
		map.put("pageNum", pageNum);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		// Only a null response short-circuits. An empty or non-XML string still goes to the
		// parser, which then returns a CouponList whose page and coupons are never set.
		if(res!=null){
			return getSearchCouponFromXml(res);
		}
		return null;
	}

	/**
	 * 添加用户使用到得优惠券
	 * @return 
	 */
	public static String addCoupon(String uid,String belong,List<PutInCard> putInCards){
		// The XML body is built before any request is made. A null putInCards list therefore
		// throws in genAddCouponXml and nothing is sent.
		String xml=genAddCouponXml(putInCards);
		String methodName = "addCoupon";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		map.put("belong", belong);
		map.put("xml", xml);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		// Both branches give back res unchanged, including an empty string; no parsing or status
		// check is done here.
		if(res!=null){
			return res;
		}
		return null;
	}
	/**
	 * 生成提交的xml
	 * @param putInCards
	 * @return
	 */
	public static String genAddCouponXml(List<PutInCard> putInCards){
		// Output is a single string with an XML declaration and one addcards root. For example, a
		// two-element list whose second entry is null yields exactly one addcard element.
		StringBuilder xmlBuff = new StringBuilder();
		xmlBuff.append("<?xml version='1.0' encoding='UTF-8'?>");
		
		xmlBuff.append("<addcards>");
		// Null entries are skipped, so an empty list, or a list of only nulls, produces just the
		// declaration and an empty addcards element.
		for(int i=0;i<putInCards.size();i++){
			PutInCard putInCard = putInCards.get(i);
			if(putInCard!=null){
				xmlBuff.append("<addcard>");
				// Each value passes through escapeXml, so a null getter result is written as the
				// text null and characters such as & become entities. The couid tag carries
				// getCid().
				xmlBuff.append("<couid>"+escapeXml(putInCard.getCid())+"</couid>");
				xmlBuff.append("<mobile>"+escapeXml(putInCard.getMobile())+"</mobile>");
				xmlBuff.append("<card>"+escapeXml(putInCard.getCard())+"</card>");
				xmlBuff.append("<orderid>"+escapeXml(putInCard.getOrderid())+"</orderid>");
				xmlBuff.append("<extra>"+escapeXml(putInCard.getExtra())+"</extra>");
				xmlBuff.append("<extra2>"+escapeXml(putInCard.getExtra2())+"</extra2>");
				xmlBuff.append("<notify_url>"+escapeXml(putInCard.getNotify_url())+"</notify_url>");
				xmlBuff.append("</addcard>");
			}
		}
		xmlBuff.append("</addcards>");
		return xmlBuff.toString();
	}
	/**
	 * 添加用户的银行卡
	 * @param card
	 * @return
	 */
	public static String addUserCard(UserCard card){
		// The request body is the XML from genUserCardXml, sent under the key xml; no other card
		// field goes in the map.
		String methodName = "addUserCard";
		String xml = genUserCardXml(card);
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("xml", xml);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		// Unlike addCoupon, a response that ValidateUtil.isEmpty rejects, or one equal to the four
		// letters null, is reported to the caller as a Java null.
		if(!ValidateUtil.isEmpty(res)&&!"null".equals(res)){
			return res;
		}
		return null;
	}
	
	/**
	 * 删除用户得某一张卡
	 * @param ucid
	 * @return
	 */
	public static String delUserCard(String ucid){
		String methodName = "delUserCard";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		// One card id goes under the key ucid; the result uses the same null, empty and literal
		// null filtering as addUserCard.
		map.put("ucid", ucid);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		if(!ValidateUtil.isEmpty(res)&&!"null".equals(res)){
			return res;
		}
		return null;
	}
	
	/**
	 * 删除用户多张卡
	 * @param ucids
	 * @return
	 */
	public static String delUserCards(String ucids){
		String methodName = "delUserCards";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		// ucids is a single string passed through untouched, so how several ids are joined is
		// decided entirely by the caller.
		map.put("ucids", ucids);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		if(!ValidateUtil.isEmpty(res)&&!"null".equals(res)){
			return res;
		}
		return null;
	}
	
	
	/**
	 * 查询用户的银行卡列表
	 * @return ArrayList<UserCard>
	 */
	public static ArrayList<UserCard> getUserCards(String uid){
		String methodName = "getUserCards";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		// A non-null response is parsed into a list that holds only cards whose closing card tag
		// was reached.
		if(res!=null){
			return getUserCardsFromXml(res);
		}
		return null;
	}
	/**
	 * 获取用户的一张当前使用的银行卡
	 * @param uid
	 * @return
	 */
	public static UserCard getUserCurrUseCard(String uid){
		String methodName = "getUserCurrUseCard";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		// The parser keeps the last card element it meets. It returns null when the response has
		// no card element.
		if(res!=null){
			return getUserCardFromXml(res);
		}
		return null;
	}
	
	
	/**
	 * 通过uid获取我的优惠券
	 * @return
	 */
	public static List<MyUniCoupon> getUniCouponsByUid(String uid){
		String methodName = "getUniCouponsByUid";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		// Shares getMyUniCouponsFromXml with the paged variant below, so both calls expect the
		// same response layout.
		if(res!=null){
			return getMyUniCouponsFromXml(res);
		}
		return null;
	}
	
	
	/**
	 * 通过uid获取我的优惠券（分页）
	 * @return
	 */
	public static List<MyUniCoupon> getUniCouponsByUidLimit(String uid,int currentPage,int pageSize){
		String methodName = "getUniCouponsByUidLimit";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		// currentPage and pageSize go into the map as ints, not strings; how they are serialized
		// is left to BaseService.
		map.put("currentPage", currentPage);
		map.put("pageSize", pageSize);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		if(res!=null){
			return getMyUniCouponsFromXml(res);
		}
		return null;
	}
	
	/**
	 * 获取我的优惠券数量
	 * @return
	 */
	public static String getUniCouponNumByUid(String uid){
		String methodName = "getUniCouponNumByUid";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		if(res!=null){
			// The count comes back as raw text. Callers must parse it themselves and handle
			// non-numeric replies.
			return res;
		}
		return null;
	}
	
	/**
	 *获取我的优惠券某段时间内新成交额数量
	 * @return
	 */
	public static String getUniCouNewTradeNum(String uid,String timePeriod){
		String methodName = "getUniCouNewTradeNum";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		// timePeriod is passed as an opaque string; this class does not check or format it.
		map.put("timePeriod", timePeriod);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		if(res!=null){
			return res;
		}
		return null;
	}
	
	
	/**
	 * 删除我的优惠券
	 * @return
	 */
	public static String deleteMyUniCouopon(String cid,String uid){
		// Writes the cid and uid to standard output before every delete request.
		System.out.println("删除的cid="+cid+",uid="+uid);
		String methodName = "deleteMyUniCouopon";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("cid", cid);
		map.put("uid", uid);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		if(res!=null){
			return res;
		}
		return null;
	}
	
	/**
	 * 获得某张优惠券的关联会员人数
	 * @return
	 */
	public static String getCouponCardNumByCid(String cid,String uid){
		String methodName = "getCouponCardNumByCid";
		Map<Object,Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("cid", cid);
		// Both cid and uid are sent. The result is the unparsed response text, or null when none
		// came back.
		map.put("uid", uid);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME_TTG,methodName,
				map);
		if(res!=null){
			return res;
		}
		return null;
	}
	
	/**
	 * A null card gives an empty cards element. Otherwise the seven fields are written in a fixed
	 * order, with ucid included even when adding a new card.
	 */
	private static String genUserCardXml(UserCard card){
		StringBuilder xmlBuff = new StringBuilder();
		xmlBuff.append("<?xml version='1.0' encoding='UTF-8'?>");
		
		xmlBuff.append("<cards>");
		if(card!=null){
			xmlBuff.append("<card>");
			xmlBuff.append("<ucid>"+escapeXml(card.getUcid())+"</ucid>");
			xmlBuff.append("<uid>"+escapeXml(card.getUid())+"</uid>");
			xmlBuff.append("<cardno>"+escapeXml(card.getCardno())+"</cardno>");
			xmlBuff.append("<cardType>"+escapeXml(card.getCardType())+"</cardType>");
			xmlBuff.append("<bankid>"+escapeXml(card.getBankid())+"</bankid>");
			xmlBuff.append("<bankname>"+escapeXml(card.getBankname())+"</bankname>");
			xmlBuff.append("<selectStatus>"+escapeXml(card.getSelectStatus())+"</selectStatus>");
			xmlBuff.append("</card>");
		}
		xmlBuff.append("</cards>");
		return xmlBuff.toString();
	}
	
	/**
	 * String.valueOf turns a null field into the literal text "null", so a missing value is sent
	 * as the word null, never as an empty element. Each character is examined once, so an existing
	 * "&amp;" is escaped again to "&amp;amp;". For example, a<b&c becomes a&lt;b&amp;c.
	 */
	static String escapeXml(Object value){
		String s = String.valueOf(value);
		// The initial capacity equals the input length; the builder grows as entities such as
		// &amp; replace single characters.
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Only start tags are handled. Each card start tag creates a fresh UserCard, so with two card
	 * elements the second replaces the first. A child tag before any card tag throws
	 * NullPointerException on the null card. That exception is caught and null is returned.
	 */
	static UserCard getUserCardFromXml(String xml){
		UserCard card = null;
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			// The string is turned into a stream by StringUtils.String2InputStream and read as
			// UTF-8, so the response text must be encodable that way.
			pullParser.setInput(StringUtils.String2InputStream(xml), "UTF-8");
			int eventCode = pullParser.getEventType();
			while(eventCode!=pullParser.END_DOCUMENT){
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if("card".equals(pullParser.getName())){
						card = new UserCard();
					}
					if("uid".equals(pullParser.getName())){
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() at the bottom of the loop steps past that element.
						// Non-numeric text for uid or gold throws NumberFormatException, and the
						// card filled so far is returned.
						card.setUid(Long.parseLong(pullParser.nextText()));
					}
					if("gold".equals(pullParser.getName())){
						card.setGold(Integer.parseInt(pullParser.nextText()));
					}
					if("availableBalance".equals(pullParser.getName())){
						card.setAvailableBalance(pullParser.nextText());
					}
					if("code".equals(pullParser.getName())){
						card.setCode(pullParser.nextText());
					}
					if("bankid".equals(pullParser.getName())){
						card.setBankid(pullParser.nextText());
					}
					if("ucid".equals(pullParser.getName())){
						card.setUcid(pullParser.nextText());
					}
					if("cardno".equals(pullParser.getName())){
						card.setCardno(pullParser.nextText());
					}
					if("cardType".equals(pullParser.getName())){
						card.setCardType(pullParser.nextText());
					}
					if("bankname".equals(pullParser.getName())){
						card.setBankname(pullParser.nextText());
					}
					if("selectStatus".equals(pullParser.getName())){
						card.setSelectStatus(pullParser.nextText());
					}
					if("addTime".equals(pullParser.getName())){
						card.setAddTime(pullParser.nextText());
					}
					// End tags are ignored here; a card counts as finished only because no later
					// card start tag replaced it.
					break;

				default:
					break;
				}

				eventCode = pullParser.next();
			}
			return card;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return card;
	}
	
	/**
	 * Reads a smaller field set than getUserCardFromXml: no uid, gold, code or bankid. For
	 * example, a response with two card elements yields a list of two.
	 */
	private static ArrayList<UserCard> getUserCardsFromXml(String xml){
		ArrayList<UserCard> cards = new ArrayList<UserCard>();
		UserCard card = null;
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(StringUtils.String2InputStream(xml), "UTF-8");
			int eventCode = pullParser.getEventType();
			while(eventCode!=pullParser.END_DOCUMENT){
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if("card".equals(pullParser.getName())){
						// A new instance per card start tag keeps the list entries independent. A
						// field tag outside any card, before the first one, throws
						// NullPointerException and ends parsing.
						card = new UserCard();
					}
					if("ucid".equals(pullParser.getName())){
						card.setUcid(pullParser.nextText());
					}
					if("cardno".equals(pullParser.getName())){
						card.setCardno(pullParser.nextText());
					}
					if("cardType".equals(pullParser.getName())){
						card.setCardType(pullParser.nextText());
					}
					if("bankname".equals(pullParser.getName())){
						card.setBankname(pullParser.nextText());
					}
					if("selectStatus".equals(pullParser.getName())){
						card.setSelectStatus(pullParser.nextText());
					}
					if("addTime".equals(pullParser.getName())){
						card.setAddTime(pullParser.nextText());
					}
					if("availableBalance".equals(pullParser.getName())){
						card.setAvailableBalance(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// Cards are added only on their closing tag. If parsing fails midway, the card
					// in progress is dropped and the list of completed cards is returned.
					if("card".equals(pullParser.getName())){
						cards.add(card);
					}
					break;

				default:
					break;
				}

				eventCode = pullParser.next();
			}
			return cards;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cards;
	}
	
	/**
	 * 解析我的优惠券List
	 * @param xml
	 * @return
	 */
	private static List<MyUniCoupon> getMyUniCouponsFromXml(String xml){
		// myUniCoupons collects finished coupons; userCards gathers the cards nested in the coupon
		// currently open.
		List<MyUniCoupon> myUniCoupons = new ArrayList<MyUniCoupon>();
		List<UserCard> userCards = new ArrayList<UserCard>();
		MyUniCoupon myUniCoupon = null;
		UserCard userCard = null;
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(StringUtils.String2InputStream(xml), "UTF-8");
			int eventCode = pullParser.getEventType();
			while(eventCode!=pullParser.END_DOCUMENT){
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if("coupon".equals(pullParser.getName())){
						myUniCoupon = new MyUniCoupon();
					}
					if("cid".equals(pullParser.getName())){
						myUniCoupon.setCid(pullParser.nextText());
					}

					if("bid".equals(pullParser.getName())){
						// bid must be an integer. Non-numeric text throws NumberFormatException,
						// caught below, which returns only the coupons already closed.
						myUniCoupon.setBid(Integer.parseInt(pullParser.nextText()));
					}
					if("belong".equals(pullParser.getName())){
						myUniCoupon.setBelong(pullParser.nextText());
					}
					if("bizName".equals(pullParser.getName())){
						myUniCoupon.setBizName(pullParser.nextText());
					}
					if("couponName".equals(pullParser.getName())){
						myUniCoupon.setCouponName(pullParser.nextText());
					}
					if("effectFrom".equals(pullParser.getName())){
						myUniCoupon.setEffectFrom(pullParser.nextText());
					}
					if("effectTo".equals(pullParser.getName())){
						myUniCoupon.setEffectTo(pullParser.nextText());
					}
					if("status".equals(pullParser.getName())){
						myUniCoupon.setStatus(pullParser.nextText());
					}
					// Card start tags inside a coupon begin a new UserCard. A bankname or cardno
					// tag before any card tag throws NullPointerException on the null userCard.
					if("card".equals(pullParser.getName())){
						userCard = new UserCard();
					}
					if("bankname".equals(pullParser.getName())){
						userCard.setBankname(pullParser.nextText());
					}
					if("cardno".equals(pullParser.getName())){
						userCard.setCardno(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// A card joins the open coupon's list only when its end tag is read, so an
					// unclosed card is never attached.
					if("card".equals(pullParser.getName())){
						userCards.add(userCard);
					}
					// The order matters: the filled list goes to the coupon first, and only then
					// is a fresh list made. Reversing the two steps would give every coupon an
					// empty list. For example, a coupon with two cards gets a list of size two,
					// and the next coupon starts from size zero. Cards that appear between two
					// coupons land in the following coupon's list.
					if("coupon".equals(pullParser.getName())){
						System.out.println("usercars大小："+userCards.size());
						myUniCoupon.setCards(userCards);
						userCards = new ArrayList<UserCard>();
						myUniCoupons.add(myUniCoupon);
					}
					break;

				default:
					break;
				}

				eventCode = pullParser.next();
			}
			return myUniCoupons;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myUniCoupons;
	}
	
	/**
	 * 解析查找优惠券得xml
	 * @param xml
	 * @return
	 */
	private  static CouponList getSearchCouponFromXml(String xml){
		// The full response text is printed to standard output before parsing.
		System.out.println("xml="+xml);
		CouponList list = new CouponList();
		List<Coupon> coupons = new ArrayList<Coupon>();
		Coupon coupon = null;
		// One TTGpage serves the whole response. totalN writes to it instead of to a coupon, so
		// that tag may sit outside any coupon element.
		TTGpage page = new TTGpage();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(StringUtils.String2InputStream(xml), "UTF-8");
			int eventCode = pullParser.getEventType();
			while(eventCode!=pullParser.END_DOCUMENT){
				switch (eventCode) {
					case XmlPullParser.START_TAG:
						if("coupon".equals(pullParser.getName())){
							coupon = new Coupon();
						}
						// Tag names match case-sensitively. totalN goes to the page, while
						// totalNum and totalnum are separate coupon fields with their own setters.
						if("totalN".equals(pullParser.getName())){
							page.setTotalnum(Integer.valueOf(pullParser.nextText()));
						}
						if("cid".equals(pullParser.getName())){
							// Any coupon field tag met before the first coupon start tag throws
							// NullPointerException, because coupon is still null.
							coupon.setCid(pullParser.nextText());
						}
						if("bid".equals(pullParser.getName())){
							coupon.setBid(Integer.valueOf(pullParser.nextText()));
						}
						if("pid".equals(pullParser.getName())){
							coupon.setPid(pullParser.nextText());
						}
						if("couponType".equals(pullParser.getName())){
							coupon.setCouponType(pullParser.nextText());
						}
						if("valueType".equals(pullParser.getName())){
							coupon.setValueType(pullParser.nextText());
						}
						if("value".equals(pullParser.getName())){
							coupon.setValue(pullParser.nextText());
						}
						if("description".equals(pullParser.getName())){
							coupon.setDescription(pullParser.nextText());
						}
						if("couponName".equals(pullParser.getName())){
							coupon.setCouponName(pullParser.nextText());
						}
						if("effectFrom".equals(pullParser.getName())){
							coupon.setEffectFrom(pullParser.nextText());
						}
						if("effectTo".equals(pullParser.getName())){
							coupon.setEffectTo(pullParser.nextText());
						}
						if("totalNum".equals(pullParser.getName())){
							// Integer.valueOf rejects empty or non-numeric text. The exception is
							// caught below, and the list is returned with page and coupons set
							// only if the coupons end tag had already been passed.
							coupon.setTotalNum(Integer.valueOf(pullParser.nextText()));
						}
						if("totalnum".equals(pullParser.getName())){
							coupon.setTotalnum(Integer.valueOf(pullParser.nextText()));
						}

						if("attentionNum".equals(pullParser.getName())){
							coupon.setAttentionNum(Integer.valueOf(pullParser.nextText()));
						}
						if("usedNum".equals(pullParser.getName())){
							coupon.setUsedNum(Integer.valueOf(pullParser.nextText()));
						}
						if("photoBuff".equals(pullParser.getName())){
							coupon.setPhotoBuff(pullParser.nextText());
						}
						if("proName".equals(pullParser.getName())){
							coupon.setProName(pullParser.nextText());
						}
						if("bizName".equals(pullParser.getName())){
							coupon.setBizName(pullParser.nextText());
						}
						if("reserveNum".equals(pullParser.getName())){
							coupon.setReserveNum(Integer.valueOf(pullParser.nextText()));
						}
						if("detail".equals(pullParser.getName())){
							coupon.setDetail(pullParser.nextText());
						}
						if("specialTip".equals(pullParser.getName())){
							coupon.setSpecialTip(pullParser.nextText());
						}
						if("isBook".equals(pullParser.getName())){
							coupon.setIsBook(pullParser.nextText());
						}
						if("onceUsed".equals(pullParser.getName())){
							coupon.setOnceUsed(Integer.valueOf(pullParser.nextText()));
						}
						if("eachUsed".equals(pullParser.getName())){
							coupon.setEachUsed(Integer.valueOf(pullParser.nextText()));
						}
						if("isAtten".equals(pullParser.getName())){
							coupon.setIsAtten(Integer.valueOf(pullParser.nextText()));
						}
						if("takeType".equals(pullParser.getName())){
							coupon.setTakeType(pullParser.nextText());
						}
					    if("useType".equals(pullParser.getName())){
							coupon.setUseType(pullParser.nextText());
						}
					    if("belong".equals(pullParser.getName())){
							coupon.setBelong(pullParser.nextText());
						}
					    
					    if("cpicUrl".equals(pullParser.getName())){
							coupon.setcPicUrl(pullParser.nextText());
						}
					    if("bpicUrl".equals(pullParser.getName())){
							coupon.setBpicUrl(pullParser.nextText());
						}
					    if("bpicUrl2".equals(pullParser.getName())){
							coupon.setBpicUrl2(pullParser.nextText());
						}
					   if("bookPhone".equals(pullParser.getName())){
							coupon.setBookPhone(pullParser.nextText());
						}
					   // The tag x is stored with setLat and y with setLng, matching the method
					   // calls as written.
					   if("x".equals(pullParser.getName())){
							coupon.setLat(pullParser.nextText());
						}
					   if("y".equals(pullParser.getName())){
							coupon.setLng(pullParser.nextText());
						}
					   if("address".equals(pullParser.getName())){
							coupon.setAddress(pullParser.nextText());
						}
					   if("picModifyTime".equals(pullParser.getName())){
							coupon.setPicModifyTime(pullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						// Each finished coupon is appended on its end tag. A coupon cut off by a
						// parse failure is not added.
						if("coupon".equals(pullParser.getName())){
							coupons.add(coupon);
							System.out.println("添加优惠券");
						}
						// The page and coupon list are attached only when the closing coupons tag
						// is read. A response without that element returns a CouponList with
						// neither set.
						if("coupons".equals(pullParser.getName())){
							list.setPage(page);
							System.out.println("结尾了");
							list.setCoupons(coupons);
						}
						break;
	
					default:
						break;
				}
	
				eventCode = pullParser.next();
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
