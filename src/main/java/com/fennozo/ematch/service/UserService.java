/*
 * Wraps the remote user web service for the app. Each public call builds a parameter map from
 * BaseService.getMap(), adds the current token from AuthManager under "token", and passes the
 * service name, a remote method name and the map to BaseService.toSendBaseService, which returns
 * the reply as a string. Most calls return that string unchanged, while getUserById, getUserByEid
 * and getUserUsedNum pass it to private XmlPullParser loops that build a UserInfo, a User or a
 * count map. Head images are kept as files named head plus the user id plus .png in a caller-given
 * directory: getUserHeadById reads that file first, and deleteCacheImage removes it.
 */
package com.fennozo.ematch.service;

import android.net.Uri;
import android.util.Xml;

import com.fennozo.ematch.model.User;
import com.fennozo.ematch.model.UserInfo;
import com.fennozo.ematch.util.StringUtils;
import com.fennozo.ematch.util.ValidateUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用户有关信息操作的webservice
 *
 */
public class UserService {
	/**
	 * Every request goes to this one service, and the per-call methodName string picks the remote
	 * operation.
	 */
	private static final String WEB_SERVICE_NAME = "UserWebService";
	
	/**
	 * 保存用户信息
	 * @param saveUserInfoXml 用户信息的xml
	 * @return 服务端返回结果
	 */
	public static String saveUserInfo(String saveUserInfoXml){
		String retInfo = null;		
		String methodName = "saveUserInfo";
		Map<Object, Object> paramsMap = BaseService.getMap();		
		// The token is fetched on each call rather than held here, so every request carries the
		// value AuthManager returns at that moment.
		paramsMap.put("token", AuthManager.getUserAuthToken());
		// The whole user record travels as one XML string under "parameter", in the shape
		// genSaveUserInfoXml builds.
		paramsMap.put("parameter", saveUserInfoXml);

		retInfo = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, paramsMap);		
		return retInfo;
	}	

	/**
	 * 根据eid得到kclz的用户信息
	 * 
	 */
	public static String getKCLZUserId(String eid, String mobile, int area){
		String retInfo = null;
		String methodName = "getKCLZUserId";
		Map<Object, Object> paramsMap = BaseService.getMap();
		paramsMap.put("token", AuthManager.getUserAuthToken());		
		paramsMap.put("eid", eid);
		paramsMap.put("mobile", mobile);
		// area is boxed to an Integer, while the other parameters here are strings.
		paramsMap.put("area", area);

		retInfo = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, paramsMap);	
		return retInfo;		
	}

	
	/**
	 * 保存用户属性
	 * @param userAttrXml 用户属性xml
	 * @return 服务端返回结果
	 */
	public static String saveUserAttr(String userAttrXml){
		String retInfo = null;
		// The remote name differs from the Java method: saveUserAttr calls saveUserAttribute.
		String methodName = "saveUserAttribute";
		Map<Object, Object> paramsMap = BaseService.getMap();		
		paramsMap.put("token", AuthManager.getUserAuthToken());
		paramsMap.put("parameter", userAttrXml);

		retInfo = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, paramsMap);		
		return retInfo;
	}
	
	/**
	 * 修改用户密码
	 * @param userId 用户编号
	 * @param oldPassword 旧密码
	 * @param newPassword 新密码
	 * @return 服务端返回结果
	 */
	public static String modiUserPass(String userId, String oldPassword, String newPassword){
		String retInfo = null;
		String methodName = "modiUserPass";
		Map<Object, Object> paramsMap = BaseService.getMap();		
		paramsMap.put("token", AuthManager.getUserAuthToken());
		paramsMap.put("uid", userId);
		paramsMap.put("oldPass", oldPassword);
		paramsMap.put("newPass", newPassword);

		retInfo = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, paramsMap);
		// Both branches yield the value of retInfo, so the caller gets the server reply or null
		// when there was none.
		if (retInfo != null){			
			return retInfo;
		}
		return null;
	}
	
	/**
	 * 根据用户ID得到用户信息
	 * @param id 用户主键ID
	 * @return 用户信息
	 */
	public static UserInfo getUserById(String id){
		String retUsersXML = null;
		String methodName = "getUserInfoById";
		Map<Object, Object> paramsMap = BaseService.getMap();		
		paramsMap.put("token", AuthManager.getUserAuthToken());
		paramsMap.put("uid", id);

		retUsersXML = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, paramsMap);          
		// Only a null reply skips parsing and returns null; an empty or malformed reply is still
		// parsed and may give null or a partly filled UserInfo.
		if (retUsersXML != null){						
			return getUserByIdFromXml(retUsersXML);
		}
		return null;
	}
	
	
	/**
	 * 保存用户头像
	 * @param userId 用户ID
	 * @param base64Code 图像二进制数据
	 * @return 服务端返回结果
	 */
	public static String saveUserHead(String userId, String base64Code){
		String retInfo = null;
		String methodName = "saveUserHead";
		Map<Object, Object> paramsMap = BaseService.getMap();		
		paramsMap.put("token", AuthManager.getUserAuthToken());
		paramsMap.put("uid", userId);
		// The image is sent as the caller's Base64 text under "imgBuffer", not as raw bytes.
		paramsMap.put("imgBuffer", base64Code);

		retInfo = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, paramsMap);
		return retInfo;
	}

	/**
	 * 根据用户ID得到用户头像，优先使用本地缓存
	 * @param userId 用户ID
	 * @param dir 缓存目录
	 * @return 用户头像的Uri
	 */
	public static Uri getUserHeadById(String userId, File dir){		
		String base64Code = null;
		// For example, user id 42 gives head42.png inside dir. deleteCacheImage builds the same
		// name, so the two must change together.
		File cacheImage =new File(dir,"head"+userId+".png");
		if(!dir.exists()){
			// mkdir creates only dir itself, not any missing parent directories.
			dir.mkdir();
		}
		// A cached file of any age is returned without contacting the server; only deleting it
		// through deleteCacheImage makes the next call fetch again.
		if(cacheImage.exists()) {
			return Uri.fromFile(cacheImage);
		}
		
		String methodName = "getUserHeadById";
		Map<Object, Object> paramsMap = BaseService.getMap();		
		paramsMap.put("token", AuthManager.getUserAuthToken());
		paramsMap.put("uid", userId);

		base64Code = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, paramsMap);
		// The server's Base64 reply and the target cache file both go to BaseService.toGetUri, and
		// the Uri it produces is what the caller receives.
		Uri uri = BaseService.toGetUri(cacheImage,base64Code);		
		return uri;		
	}
	
	/**
	 * Removes the cached head image for userId from dir so that getUserHeadById asks the server
	 * again; nothing happens when no such file exists.
	 */
	public static void deleteCacheImage(String userId,File dir){
		File cacheImage =new File(dir,"head"+userId+".png");
		if(cacheImage.exists()){
			cacheImage.delete();
		}
	}	
		
	/**
	 * 解析xml用户信息
	 * @param ret 返回的xml文档
	 * @return 用户信息实体
	 */
	private static UserInfo getUserByIdFromXml(String ret){
	       XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
	       // Stays null until a user start tag is seen, so a reply without one returns null.
	       UserInfo user = null;        
	       
	       try {
	            InputStream in = StringUtils.String2InputStream(ret);         
	            parser.setInput(in, "UTF-8");               //设置输入流 并指定编码方式
	            
	            int eventType = parser.getEventType();
	           while (eventType != XmlPullParser.END_DOCUMENT) {
	               switch (eventType) {                
	                    case XmlPullParser.START_DOCUMENT:
	                        break;
	                    case XmlPullParser.START_TAG:
	                    	// Each user tag starts a fresh UserInfo, so if the reply holds several
	                    	// user elements only the last one is returned.
	                    	if("user".equals(parser.getName())){
	                    		user = new UserInfo();
	                    	}	                    	
	                    	// Field tags are matched by name alone at any depth, and each setter
	                    	// relies on a user tag having been seen before it.
	                    	if("uid".equals(parser.getName())){
	                    		// uid must be plain digits within long range; otherwise parseLong
	                    		// throws, the loop ends in the catch, and only the fields read so
	                    		// far are returned.
	                    		long userId = Long.parseLong(parser.nextText());
	                    		user.setUid(userId);
	                    	}
	                    	if("name".equals(parser.getName())){
	                    		user.setName(parser.nextText());
	                    	}
	                    	
	                    	if("mobile".equals(parser.getName())){
	                    		user.setMobile(parser.nextText());
	                    	}
	                    	
	                    	if("email".equals(parser.getName())){
	                    		user.setEmail(parser.nextText());
	                    	}
	                    	
	                    	if("address".equals(parser.getName())){
	                    		user.setAddress(parser.nextText());
	                    	}
	                    	if("id".equals(parser.getName())){
	                    		user.setId(parser.nextText());
	                    	}
	                    	if("qq".equals(parser.getName())){
	                    		user.setQq(parser.nextText());
	                    	}
	                    	if("weibo1".equals(parser.getName())){
	                    		user.setWeibo1(parser.nextText());
	                    	}
	                    	if("facebook".equals(parser.getName())){
	                    		user.setFacebook(parser.nextText());
	                    	}
	                    	if("tel".equals(parser.getName())){
	                    		user.setTel(parser.nextText());
	                    	}
	                    	if("birthdate".equals(parser.getName())){
	                    		user.setBirthdate(parser.nextText());
	                    	}
	                    	if("gender".equals(parser.getName())){
	                    		user.setGender(parser.nextText());
	                    	}
	                    	if("weixin".equals(parser.getName())){
	                    		user.setWeixin(parser.nextText());
	                    	}
	                    	if("nickName".equals(parser.getName())){
	                    		user.setNickName(parser.nextText());
	                    	}
	                        break;
	                    case XmlPullParser.END_TAG:
	                        break;
	                    case XmlPullParser.TEXT:
	                        break;
	                }
	                // nextText leaves the parser on the field's end tag, so this next() moves past
	                // it to the following event.
	                eventType = parser.next();
	            }	        
	        } catch (Exception e) {
	            // Parse errors are only printed, and the method then returns the user as built up
	            // to that point.
	            e.printStackTrace();
	        }
			return user;
	}
	
	/**
	 * 生成用户信息字符串
	 * @param user 用户信息实体
	 * @return 用户信息字符串
	 */
	public static String genSaveUserInfoXml(UserInfo user) {
		StringBuilder xmlBuff = new StringBuilder();
		// Tag names and order are fixed, and every tag written here is one that getUserByIdFromXml
		// reads, so the output can be parsed back into a UserInfo.
		xmlBuff.append("<?xml version='1.0' encoding='UTF-8'?>");
		xmlBuff.append("<users>");
		xmlBuff.append("<user>");
		// uid is appended directly without escaping, while every other field goes through
		// escapeXml.
		xmlBuff.append("<uid>" + user.getUid() + "</uid>");
		// A null field is written as the text null and would be read back by getUserByIdFromXml as
		// that four-letter string.
		xmlBuff.append("<name>" + escapeXml(user.getName()) + "</name>");
		xmlBuff.append("<address>" + escapeXml(user.getAddress()) + "</address>");
		xmlBuff.append("<mobile>" + escapeXml(user.getMobile())+ "</mobile>");
		xmlBuff.append("<gender>" + escapeXml(user.getGender())+ "</gender>");
		xmlBuff.append("<email>" + escapeXml(user.getEmail())+ "</email>");
		xmlBuff.append("<birthdate>" + escapeXml(user.getBirthdate())+ "</birthdate>");
		xmlBuff.append("<tel>" + escapeXml(user.getTel())+ "</tel>");		
		xmlBuff.append("<id>" + escapeXml(user.getId())+ "</id>");
		xmlBuff.append("<qq>" + escapeXml(user.getQq()) + "</qq>");
		xmlBuff.append("<weibo1>" + escapeXml(user.getWeibo1())+ "</weibo1>");
		xmlBuff.append("<facebook>" + escapeXml(user.getFacebook()) + "</facebook>");
		xmlBuff.append("<weixin>" + escapeXml(user.getWeixin())+ "</weixin>");
		xmlBuff.append("<nickName>" + escapeXml(user.getNickName()) + "</nickName>");		
		xmlBuff.append("</user>");
		xmlBuff.append("</users>");
		return xmlBuff.toString();
	}
	
	/**
	 * 转义xml特殊字符，null按"null"输出
	 */
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		// & must be replaced first. If it came later, the & in entities produced by earlier steps
		// would be escaped again, and "<" would end as "&amp;lt;". Example: "Tom & <Jerry>"
		// becomes "Tom &amp; &lt;Jerry&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 *取得用户关注和优惠券的数量
	 */
	public static Map<String, Integer> getUserUsedNum(String uid, String city, double lat, double lon){
		String methodName = "getUserUsedNum";
		Map<Object,Object> paramsMap = BaseService.getMap();
		paramsMap.put("token", AuthManager.getUserAuthToken());
		paramsMap.put("uid", uid);
		paramsMap.put("city", city);
		// Latitude is sent as "x" and longitude as "y", both as boxed Doubles.
		paramsMap.put("x", lat);
		paramsMap.put("y", lon);
		
		String retInfo = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, paramsMap);
		// Replies that ValidateUtil.isNotEmpty rejects are not parsed, and null is returned.
		if(ValidateUtil.isNotEmpty(retInfo)){
			return getMapFromXml(retInfo);
		}
		return null;
	}
	
	/**
	 * 将XML解析为MAP
	 * @param xml 要解析的XML
	 * @return 解析后的MAP，解析失败返回null
	 */
	private static Map<String, Integer> getMapFromXml(String xml){
		XmlPullParser parser = Xml.newPullParser();
		Map<String, Integer> map = null;
		try {
			InputStream in = StringUtils.String2InputStream(xml);
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// A num element creates the map, and the break leaves the switch so num itself
					// is not stored. A second num element would replace the map and drop the
					// counts gathered before it.
					if("num".equals(parser.getName())){
						map = new HashMap<String, Integer>();
						break;
					}
					// Every other tag except the nums wrapper becomes a key holding its integer
					// text, so <count>3</count> maps "count" to 3. A non-numeric value, or such a
					// tag before num, throws and ends in the catch.
					if(!"nums".equals(parser.getName())){
						map.put(parser.getName(), Integer.valueOf(parser.nextText()));
					}					
					break;
				}
				eventType = parser.next();
			}	
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the two user parsers, any error here discards partial results and returns
			// null.
			return null;
		}
		return map;
	}
	
	/**
	 * 根据外部系统id获取用户id
	 */
	public static String getUserIdByEid(String eid, String epass, String edomain) {
		String methodName = "getUserIdByEid";
		Map<Object, Object> paramsMap = BaseService.getMap();		
		paramsMap.put("token", AuthManager.getUserAuthToken());
		paramsMap.put("eid", eid);
		paramsMap.put("epass", epass);
		paramsMap.put("edomain", edomain);

		String userId = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, paramsMap);
		// The service may answer with empty text or the literal string "null"; both become a Java
		// null, so callers only need to test for null.
		if (ValidateUtil.isEmpty(userId) || "null".equals(userId)) {
			userId = null;
		}				
		return userId;
	}
	
	/**
	 * 根据外部id获取用户信息
	 */
	public static User getUserByEid(String eid, String epass, String edomain) {
		String methodName = "getUserByEid";
		Map<Object, Object> paramsMap = BaseService.getMap();		
		paramsMap.put("token", AuthManager.getUserAuthToken());
		paramsMap.put("eid", eid);
		paramsMap.put("epass", epass);
		paramsMap.put("edomain", edomain);

		String retUsersXML = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, paramsMap);          
		
		// The same empty-or-"null"-text check as getUserIdByEid runs before parsing.
		if (!ValidateUtil.isEmpty(retUsersXML) && !"null".equals(retUsersXML)){						
			return getUserByEidFromXml(retUsersXML);
		}
		return null;
	}
	
	/**
	 * 解析xml用户信息
	 * @param ret 返回的xml文档
	 * @return 用户信息实体
	 */
	private static User getUserByEidFromXml(String ret){
	       XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
	       User user = null;        
	       
	       try {
	            InputStream in = StringUtils.String2InputStream(ret);         
	            parser.setInput(in, "UTF-8");               //设置输入流 并指定编码方式
	            
	            int eventType = parser.getEventType();
	           while (eventType != XmlPullParser.END_DOCUMENT) {
	               switch (eventType) {                
	                    case XmlPullParser.START_DOCUMENT:
	                        break;
	                    case XmlPullParser.START_TAG:
	                    	// Follows the same scheme as getUserByIdFromXml but builds a User and
	                    	// reads only uid, loginid and nickName; other tags are ignored.
	                    	if("user".equals(parser.getName())){
	                    		user = new User();
	                    	}	                    	
	                    	if("uid".equals(parser.getName())){
	                    		long userId = Long.parseLong(parser.nextText());
	                    		user.setUid(userId);
	                    	}
	                    	if("loginid".equals(parser.getName())){
	                    		user.setLoginid(parser.nextText());
	                    	}
	                    	
	                    	if("nickName".equals(parser.getName())){
	                    		user.setNickName(parser.nextText());
	                    	}
	                    	
	                        break;
	                    case XmlPullParser.END_TAG:
	                        break;
	                    case XmlPullParser.TEXT:
	                        break;
	                }
	                eventType = parser.next();
	            }	        
	        } catch (Exception e) {
	            // Errors are printed, and the partly built User, or null, is returned.
	            e.printStackTrace();
	        }
			return user;
	}
}
