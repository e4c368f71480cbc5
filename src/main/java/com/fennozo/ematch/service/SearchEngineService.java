/*
 * Runs coupon, product and business searches against a remote web service, turns the XML replies
 * into Result objects, and builds XML search-condition strings from inquiry objects. Each public
 * search method fills a parameter map with the user's auth token, the condition string, the page
 * and the page size. It sends the map under one service name with its own method name and hands
 * any non-null reply to a matching private pull parser. The three parsers share one pattern: a
 * result start tag creates the Result, sum and item start tags create fresh holders that later
 * leaf tags fill, an item's end tag appends it to a list, and the result end tag attaches the
 * summary and list. Any parse exception is printed and whatever was built so far is returned, so
 * callers get null when no result element was read. The two condition builders do not depend on
 * the parsers and pass only the keyword through escapeXml.
 */
package com.fennozo.ematch.service;

import android.util.Xml;

import com.fennozo.ematch.model.InqueryBusinessInfo;
import com.fennozo.ematch.model.InqueryCouponInfo;
import com.fennozo.ematch.model.Result;
import com.fennozo.ematch.model.ResultBusiness;
import com.fennozo.ematch.model.ResultCoupon;
import com.fennozo.ematch.model.ResultProduct;
import com.fennozo.ematch.model.ResultSum;
import com.fennozo.ematch.util.StringUtils;
import com.fennozo.ematch.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 调用搜索引擎
 */
public class SearchEngineService {
	/**
	 * Passed as the service name on every request; the method name sent alongside it selects the
	 * coupon, product or business search.
	 */
	private static final String WEB_SERVICE_NAME = "SearchEngineService";

	/**
	 * 搜索优惠
	 * @param searchCondition
	 * @return
	 */
	public static Result searchCouponService(String searchCondition,
			int currentPage, int pageNum) {
		Result result = null;
		String methodName = "searchCouponService";
		// The request carries the keys token, searchCondition, start and pageNum; currentPage is
		// sent unchanged under start, so page 2 with a page size of 10 sends start=2 and
		// pageNum=10.
		Map<Object, Object> params = BaseService.getMap();
		// The token is read from AuthManager on each call.
		params.put("token", AuthManager.getUserAuthToken());
		params.put("searchCondition", searchCondition);
		params.put("start", currentPage);
		params.put("pageNum", pageNum);

		String ResultXml = BaseService.toSendBaseService(WEB_SERVICE_NAME,
				methodName, params);
		// A null reply skips parsing and the method returns null, the same value the parser
		// returns when the XML holds no result element.
		if (ResultXml != null) {
			result = getSearchCouponResultFromXml(ResultXml);
		}
		return result;
	}

	/**
	 * 搜索产品
	 * 
	 * @param searchCondition
	 * @return
	 */
	public static Result searchProductService(String searchCondition,
			int currentPage, int pageNum) {
		// Same request shape as the coupon search; only the method name and the parser differ.
		String methodName = "searchProductService";
		Map<Object, Object> params = BaseService.getMap();
		params.put("token", AuthManager.getUserAuthToken());
		params.put("searchCondition", searchCondition);
		params.put("start", currentPage);
		params.put("pageNum", pageNum);

		Result result = null;
		String ResultXml = BaseService.toSendBaseService(WEB_SERVICE_NAME,
				methodName, params);
			// Null reply means a null return, as in the coupon search.
			if (ResultXml != null) {
				result = getProductSearchResultFromXml(ResultXml);
			}
		return result;
	}

	/**
	 * 搜索商家
	 * 
	 * @param searchCondition
	 * @param currentPage
	 * @param pageNum
	 * @return
	 */
	public static Result searchBusinessService(String searchCondition,
			int currentPage, int pageNum) {
		// Same parameter map as the other two searches, sent under the business method name.
		String methodName = "searchBusinessService";
		Map<Object, Object> params = BaseService.getMap();
		params.put("token", AuthManager.getUserAuthToken());
		params.put("searchCondition", searchCondition);
		params.put("start", currentPage);
		params.put("pageNum", pageNum);

		Result result = null;
		String ResultXml = BaseService.toSendBaseService(WEB_SERVICE_NAME,
				methodName, params);
			if (ResultXml != null) {
				result = getBusinessSearchResultFromXml(ResultXml);
			}
		return result;
	}

	/**
	 * 根据优惠查询请求XML串获取查询对象
	 * 
	 * @param resultXml
	 * @return Result对象
	 */
	private static Result getSearchCouponResultFromXml(String resultXml) {
		// resultCoupon is replaced at each coupon start tag and appended at its end tag, so the
		// list keeps one entry per coupon element in document order.
		Result result = null;
		List<ResultCoupon> listResultCoupons = new ArrayList<ResultCoupon>();
		ResultCoupon resultCoupon = null;
		ResultSum resultSum = null;

		// Android's pull parser reads the reply as a UTF-8 stream; the loop below advances one
		// event at a time until END_DOCUMENT.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(StringUtils.String2InputStream(resultXml), "UTF-8");

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				// Tag names are matched regardless of nesting depth, so a leaf such as bid or area
				// writes into whichever coupon was opened last; each field tag must therefore come
				// after the start tag of its sum or coupon element.
				case XmlPullParser.START_TAG: {
					if ("result".equals(parser.getName())) {
						result = new Result();
					}

					// sum
					if ("sum".equals(parser.getName())) {
						resultSum = new ResultSum();
					}
					if ("status".equals(parser.getName())) {
						// nextText returns the element's text and leaves the parser on that
						// element's end tag, so the parser.next() at the bottom of the loop moves
						// past it and the END_TAG case below never sees leaf tags.
						resultSum.setStatus(parser.nextText());
					}
					if ("userid".equals(parser.getName())) {
						resultSum.setUserid(parser.nextText());
					}
					if ("verifycode".equals(parser.getName())) {
						resultSum.setVerifycode(parser.nextText());
					}
					if ("start".equals(parser.getName())) {
						// Integer.valueOf throws on empty or non-numeric text and on values
						// outside the int range; that exception ends the whole parse through the
						// catch below.
						resultSum.setStart(Integer.valueOf(parser.nextText()));
					}
					if ("recNum".equals(parser.getName())) {
						resultSum.setRecNum(Integer.valueOf(parser.nextText()));
					}
					if ("totalCount".equals(parser.getName())) {
						resultSum.setTotalCount(Integer.valueOf(parser.nextText()));
					}
					if ("eMatchCategory".equals(parser.getName())) {
						resultSum.seteMatchCategory(parser.nextText());
					}
					if ("ttgCategory"
							.equals(parser.getName())) {
						resultSum.setTtgCategory(parser.nextText());
					}

					// coupon
					if ("coupon"
							.equals(parser.getName())) {
						resultCoupon = new ResultCoupon();
					}
					if ("bid".equals(parser.getName())) {
						resultCoupon.setBid(Integer.valueOf(parser.nextText()));
					}
					if ("pid".equals(parser.getName())) {
						resultCoupon.setPid(parser.nextText());
					}
					if ("cid".equals(parser.getName())) {
						resultCoupon.setCid(parser.nextText());
					}
					if ("couponName"
							.equals(parser.getName())) {
						resultCoupon.setCouponName(parser.nextText());
					}
					if ("belong".equals(parser.getName())) {
						resultCoupon.setBelong(parser.nextText());
					}
					if ("cpicUrl".equals(parser.getName())) {
						resultCoupon.setcPicUrl(parser.nextText());
					}
					if ("bpicUrl".equals(parser.getName())) {
						resultCoupon.setBpicUrl(parser.nextText());
					}
					if ("bpicUrl2".equals(parser.getName())) {
						resultCoupon.setBpicUrl2(parser.nextText());
					}
					if ("description"
							.equals(parser.getName())) {
						resultCoupon.setDescription(parser.nextText());
					}
					if ("couponType"
							.equals(parser.getName())) {
						resultCoupon.setCouponType(parser.nextText());
					}
					if ("takeType"
							.equals(parser.getName())) {
						resultCoupon.setTakeType(parser.nextText());
					}
					if ("effectFrom"
							.equals(parser.getName())) {
						resultCoupon.setEffectFrom(parser.nextText());
					}
					if ("effectTo".equals(parser.getName())) {
						resultCoupon.setEffectTo(parser.nextText());
					}
					if ("totalNum".equals(parser.getName())) {
						resultCoupon.setTotalNum(Integer.valueOf(parser.nextText()));
					}
					if ("usedNum".equals(parser.getName())) {
						resultCoupon.setUsedNum(Integer.valueOf(parser.nextText()));
					}
					if ("attnNum".equals(parser.getName())) {
						resultCoupon.setAttnNum(Integer.valueOf(parser.nextText()));
					}
					if ("bizName".equals(parser.getName())) {
						resultCoupon.setBizName(parser.nextText());
					}
					if ("distance".equals(parser.getName())) {
						resultCoupon.setDistance(parser.nextText());
					}
					if ("isTaken".equals(parser.getName())) {
						resultCoupon.setIsTaken(parser.nextText());
					}
					if ("isAttn".equals(parser.getName())) {
						resultCoupon.setIsAttn(parser.nextText());
					}
					if ("isBook".equals(parser.getName())) {
						resultCoupon.setIsBook(parser.nextText());
					}
					if ("isUsed".equals(parser.getName())) {
						resultCoupon.setIsUsed(parser.nextText());
					}
					if ("useTime".equals(parser.getName())) {
						resultCoupon.setUseTime(parser.nextText());
					}
					if ("feedbackRate"
							.equals(parser.getName())) {
						// Float.parseFloat accepts text such as 4.5 or 1e2; as with the integer
						// fields, unparsable text aborts the parse.
						resultCoupon.setFeedbackRate(Float.parseFloat(parser.nextText()));
					}
					if ("area".equals(parser.getName())) {
						resultCoupon.setArea(parser.nextText());
					}
					if ("category".equals(parser.getName())) {
						resultCoupon.setCategory(parser.nextText());
					}
					if ("address".equals(parser.getName())) {
						resultCoupon.setAddress(parser.nextText());
					}
					if ("picModTime"
							.equals(parser.getName())) {
						resultCoupon.setPicModTime(parser.nextText());
					}
					if ("seqNum".equals(parser.getName())) {
						resultCoupon.setSeqNum(parser.nextText());
					}
					if ("notifyType"
							.equals(parser.getName())) {
						resultCoupon.setNotifyType(parser.nextText());
					}
					if ("notifyTime"
							.equals(parser.getName())) {
						resultCoupon.setNotifyTime(parser.nextText());
					}					
					if ("popularity"
							.equals(parser.getName())) {
						// Unlike the other numeric fields, popularity is first checked with
						// ValidateUtil.isInteger, so text that fails the check leaves popularity
						// unset instead of aborting the parse.
						String popu = parser.nextText();
						if(ValidateUtil.isInteger(popu)) {
							resultCoupon.setPopularity(Integer.valueOf(popu));
						}
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					if ("coupon".equals(parser.getName())) {
						// Appending at the end tag means every field inside the coupon element has
						// already been set.
						listResultCoupons.add(resultCoupon);
					}
					if ("result".equals(parser.getName())) {
						// The summary and list are attached only when the result end tag is
						// reached; a parse that stops earlier returns a Result without them.
						result.setResultSum(resultSum);
						result.setResultCoupons(listResultCoupons);
					}

					break;
				}

				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			// The exception is printed and not rethrown, so the caller gets either null or the
			// partial Result, never the exception.
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 根据返回的XML串获取产品搜索结果对象
	 * 
	 * @param resultXml
	 * @return Result对象
	 */
	private static Result getProductSearchResultFromXml(String resultXml) {
		// Same event loop as the coupon parser, with product items and a summary that reads only
		// status, userid, verifycode, start, recNum and totalCount.
		Result result = null;
		List<ResultProduct> listResultProducts = new ArrayList<ResultProduct>();
		ResultProduct resultProduct = null;
		ResultSum resultSum = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(StringUtils.String2InputStream(resultXml), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if ("result".equals(parser.getName())) {
						result = new Result();
					}

					// sum
					if ("sum".equals(parser.getName())) {
						resultSum = new ResultSum();
					}
					if ("status".equals(parser.getName())) {
						resultSum.setStatus(parser.nextText());
					}
					if ("userid".equals(parser.getName())) {
						resultSum.setUserid(parser.nextText());
					}
					if ("verifycode".equals(parser.getName())) {
						resultSum.setVerifycode(parser.nextText());
					}
					if ("start".equals(parser.getName())) {
						resultSum.setStart(Integer.valueOf(parser.nextText()));
					}
					if ("recNum".equals(parser.getName())) {
						resultSum.setRecNum(Integer.valueOf(parser.nextText()));
					}
					if ("totalCount".equals(parser.getName())) {
						resultSum.setTotalCount(Integer.valueOf(parser.nextText()));
					}

					// product
					if ("product"
							.equals(parser.getName())) {
						resultProduct = new ResultProduct();

					}
					if ("pid".equals(parser.getName())) {
						resultProduct.setPid(parser.nextText());
					}
					if ("bid".equals(parser.getName())) {
						resultProduct.setBid(Integer.valueOf(parser.nextText()));
					}
					if ("productName"
							.equals(parser.getName())) {
						resultProduct.setProductName(parser.nextText());
					}
					if ("price".equals(parser.getName())) {
						// The price tag feeds setProductPrice and soldNum feeds setSoleNum; both
						// keep the raw text without numeric parsing.
						resultProduct.setProductPrice(parser.nextText());
					}
					if ("soldNum".equals(parser.getName())) {
						resultProduct.setSoleNum(parser.nextText());
					}
					if ("area".equals(parser.getName())) {
						resultProduct.setArea(parser.nextText());
					}
					if ("picModTime"
							.equals(parser.getName())) {
						resultProduct.setPicModTime(parser.nextText());
					}

					break;
				}
				case XmlPullParser.END_TAG: {
					if ("product".equals(parser.getName())) {
						// Each product joins the list at its end tag, after all of its fields have
						// been read.
						listResultProducts.add(resultProduct);
					}
					if ("result".equals(parser.getName())) {
						// Summary and product list are attached together at the result end tag.
						result.setResultSum(resultSum);
						result.setResultProducts(listResultProducts);
					}
					break;
				}
				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 根据搜索结果XML串获取搜索结果对象
	 * 
	 * @param resultXml
	 * @return
	 */
	private static Result getBusinessSearchResultFromXml(String resultXml) {
		// The raw reply is written to standard output before parsing.
		System.out.println("ResultXml="+resultXml);
		Result result = null;
		List<ResultBusiness> listResultBusiness = new ArrayList<ResultBusiness>();
		ResultBusiness resultBusiness = null;
		ResultSum resultSum = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(StringUtils.String2InputStream(resultXml), "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if ("result".equals(parser.getName())) {
						result = new Result();
					}

					// sum
					if ("sum".equals(parser.getName())) {
						resultSum = new ResultSum();
					}
					if ("status".equals(parser.getName())) {
						resultSum.setStatus(parser.nextText());
					}
					if ("userid".equals(parser.getName())) {
						resultSum.setUserid(parser.nextText());
					}
					if ("verifycode".equals(parser.getName())) {
						resultSum.setVerifycode(parser.nextText());
					}
					if ("start".equals(parser.getName())) {
						resultSum.setStart(Integer.valueOf(parser.nextText()));
					}
					if ("recNum".equals(parser.getName())) {
						resultSum.setRecNum(Integer.valueOf(parser.nextText()));
					}
					if ("totalCount".equals(parser.getName())) {
						resultSum.setTotalCount(Integer.valueOf(parser.nextText()));
					}

					// biz
					if ("biz".equals(parser.getName())) {
						// Business items are delimited by biz elements; the business name comes
						// from a name tag and main_services feeds setServices.
						resultBusiness = new ResultBusiness();
					}
					if ("bid".equals(parser.getName())) {
						// bid is the only numeric field in a business item, so it is the only one
						// here that can abort the parse on bad text.
						resultBusiness.setBid(Integer.valueOf(parser.nextText()));
					}
					if ("name".equals(parser.getName())) {
						resultBusiness.setBusinessName(parser.nextText());
					}
					if ("area".equals(parser.getName())) {
						resultBusiness.setArea(parser.nextText());
					}
					if ("distance".equals(parser.getName())) {
						resultBusiness.setDistance(parser.nextText());
					}
					if ("main_services".equals(parser.getName())) {
						resultBusiness.setServices(parser.nextText());
					}
					if ("bpicUrl".equals(parser.getName())) {
						resultBusiness.setbPicUrl(parser.nextText());
					}
					if ("bpicUrl2".equals(parser.getName())) {
						resultBusiness.setbPicUrl2(parser.nextText());
					}
					if ("picModTime".equals(parser.getName())) {
						resultBusiness.setPicModTime(parser.nextText());
					}
					if ("belong".equals(parser.getName())) {
						resultBusiness.setBelong(parser.nextText());
					}
					if ("hasCoupon".equals(parser.getName())) {
						resultBusiness.setHasCoupon(parser.nextText());
					}
					if ("cnames".equals(parser.getName())) {
						resultBusiness.setCnames(parser.nextText());
					}
					if ("address".equals(parser.getName())) {
						resultBusiness.setAddress(parser.nextText());
					}		
					if ("intro".equals(parser.getName())) {
						resultBusiness.setIntro(parser.nextText());
					}							
					break;
				}
				case XmlPullParser.END_TAG: {
					if ("biz".equals(parser.getName())) {
						// Each business joins the list at its biz end tag.
						listResultBusiness.add(resultBusiness);
					}
					if ("result".equals(parser.getName())) {
						result.setResultSum(resultSum);
						result.setResultBusiness(listResultBusiness);
					}

					break;
				}

				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 根据优惠查询对象生成XML串
	 * 
	 * @param inqueryCouponInfo
	 * @return 优惠查询XML
	 */
	public static String genSearchCouponConditionXml(InqueryCouponInfo inqueryCouponInfo) {
		// Builds the coupon search request by plain string concatenation; every tag except bid is
		// written whenever the inquiry object is present, and a null getter value becomes the text
		// null.
		StringBuilder xmlBuff = new StringBuilder();
		xmlBuff.append("<?xml version='1.0' encoding='UTF-8'?>");
		xmlBuff.append("<search>");

		// A null inquiry object yields only the declaration and an empty search element.
		if (inqueryCouponInfo != null) {
			xmlBuff.append("<auth>");
			xmlBuff.append("<userid>"
					+ inqueryCouponInfo.getUserid() + "</userid>");
			xmlBuff.append("<verifycode>"
					+ inqueryCouponInfo.getVerifycode() + "</verifycode>");
			xmlBuff.append("<currLocation>"
					+ inqueryCouponInfo.getCurrLocation() + "</currLocation>");
			xmlBuff.append("</auth>");

			xmlBuff.append("<scope>"
					+ inqueryCouponInfo.getScope() + "</scope>");

			xmlBuff.append("<condition>");
			// Only the keyword passes through escapeXml; the other values are inserted as their
			// string form.
			xmlBuff.append("<keyword>"
					+ escapeXml(inqueryCouponInfo.getKeyword()) + "</keyword>");
			xmlBuff.append("<category>"
					+ inqueryCouponInfo.getCategory() + "</category>");
			xmlBuff.append("<area>"
					+ inqueryCouponInfo.getArea() + "</area>");
			xmlBuff.append("<distance>"
					+ inqueryCouponInfo.getDistance() + "</distance>");
			xmlBuff.append("<couponType>"
					+ inqueryCouponInfo.getCouponType() + "</couponType>");
			xmlBuff.append("<feedbackRate>"
					+ inqueryCouponInfo.getFeedbackRate() + "</feedbackRate>");
			xmlBuff.append("<value>"
					+ inqueryCouponInfo.getValue() + "</value>");
			xmlBuff.append("</condition>");

			xmlBuff.append("<sort>"
					+ inqueryCouponInfo.getSort() + "</sort>");
			// bid is added after sort and only when ValidateUtil.isNotEmpty accepts it.
			if(ValidateUtil.isNotEmpty(inqueryCouponInfo.getBid())) {
				xmlBuff.append("<bid>"
						+ inqueryCouponInfo.getBid() + "</bid>");
			}
		}
		xmlBuff.append("</search>");
		// The generated request is written to standard output before it is returned.
		System.out.println("SearchXml=" + xmlBuff.toString());
		return xmlBuff.toString();
	}
	
	/**
	 *  根据商家查询对象生成商家查询XML串
	 * @param inqueryBusinessInfo
	 * @return
	 */
	public static String genSearchBusinessConditionXml(InqueryBusinessInfo inqueryBusinessInfo) {
		// Builds the business search request; unlike the coupon builder, most tags are written
		// only when ValidateUtil.isNotEmpty accepts their value.
		StringBuilder xmlBuff = new StringBuilder();
		xmlBuff.append("<?xml version='1.0' encoding='UTF-8'?>");
		xmlBuff.append("<search>");

		if (inqueryBusinessInfo != null) {
			// The auth element is written even if both userid and verifycode are skipped, since
			// currLocation is always added inside it.
			xmlBuff.append("<auth>");
			if(ValidateUtil.isNotEmpty(inqueryBusinessInfo.getUserid())) {
				xmlBuff.append("<userid>"
					+ inqueryBusinessInfo.getUserid() + "</userid>");
			}
			if(ValidateUtil.isNotEmpty(inqueryBusinessInfo.getVerifycode())) {
				xmlBuff.append("<verifycode>"
					+ inqueryBusinessInfo.getVerifycode() + "</verifycode>");
			}				
			xmlBuff.append("<currLocation>"
					+ inqueryBusinessInfo.getCurrLocation() + "</currLocation>");
			xmlBuff.append("</auth>");

			xmlBuff.append("<scope>"
					+ inqueryBusinessInfo.getScope() + "</scope>");

			xmlBuff.append("<condition>");
			if(ValidateUtil.isNotEmpty(inqueryBusinessInfo.getKeyword())) {
				xmlBuff.append("<keyword>"
						+ escapeXml(inqueryBusinessInfo.getKeyword()) + "</keyword>");				
			}
			if(ValidateUtil.isNotEmpty(inqueryBusinessInfo.getCategory())) {
				xmlBuff.append("<category>"
						+ inqueryBusinessInfo.getCategory() + "</category>");
			}
			// area, like currLocation, scope and sort, is written whenever the inquiry object is
			// present, whatever its value.
			xmlBuff.append("<area>"
					+ inqueryBusinessInfo.getArea() + "</area>");
			if(ValidateUtil.isNotEmpty(inqueryBusinessInfo.getDistance())) {
				xmlBuff.append("<distance>"
						+ inqueryBusinessInfo.getDistance() + "</distance>");
			}
			if(ValidateUtil.isNotEmpty(inqueryBusinessInfo.getFeedbackRate())) {
				xmlBuff.append("<feedbackRate>"
						+ inqueryBusinessInfo.getFeedbackRate() + "</feedbackRate>");
			}
			if(ValidateUtil.isNotEmpty(inqueryBusinessInfo.getHasCoupon())) {
				xmlBuff.append("<hasCoupon>"
						+ inqueryBusinessInfo.getHasCoupon() + "</hasCoupon>");
			}
			xmlBuff.append("</condition>");

			xmlBuff.append("<sort>"
					+ inqueryBusinessInfo.getSort() + "</sort>");
		}
		xmlBuff.append("</search>");
		return xmlBuff.toString();
	}

	/**
	 * 转义用户输入中的XML特殊字符
	 */
	private static String escapeXml(Object value) {
		// String.valueOf turns a null value into the text null, which is then escaped like any
		// other text; both quote characters are replaced, so the result can also sit inside a
		// quoted attribute value.
		String text = String.valueOf(value);
		// The ampersand must be replaced first; otherwise the "&" inside entities added later
		// would be escaped again. Example: a<b&c becomes a&lt;b&amp;c, not a&amp;lt;b&amp;amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
