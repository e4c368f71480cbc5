/*
 * Fetches region lists and master code entries from MasterWebService through BaseService, and each
 * request carries the user's auth token. Region calls turn the raw reply into a string array by
 * cutting after the first colon and splitting on commas. Master calls parse an XML reply into
 * Master objects. getArrayByKeyCat flattens those objects into parallel description and code
 * arrays. Child lookups by key code check a file cache first and store each fresh server reply
 * there.
 */
package com.fennozo.ematch.service;

import android.util.Xml;

import com.fennozo.ematch.model.Master;
import com.fennozo.ematch.model.MasterData;
import com.fennozo.ematch.util.ConfigCache;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class MasterService {

	private static final String WEB_SERVICE_NAME = "MasterWebService";

	/**
	 * 获得全部省份
	 * @return
	 */
	public static String[] getAllProvinces(){
		String methodName = "getAllProvinces";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, map);
		// A null reply is passed on as null, so callers cannot tell it apart from a reply without
		// a colon, which getArrayFromString also turns into null.
		if(res != null){
			return getArrayFromString(res);	
		}else{
			return null;
		}
	}
	
	/**
	 * 获得某一个县或省对应的城市
	 * @param province
	 * @return
	 */
	public static String[] getCityesByProvince(String province){
		String methodName = "getCityesByProvince";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("province", province);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, map);
		if(res != null){
			return getArrayFromString(res);	
		}else{
			return null;
		}
	}
	
	public static String[] getDistrictsByCity(String city){
		String methodName = "getDistrictsByCity";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("city", city);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, map);
		if(res != null){
			return getArrayFromString(res);	
		}else{
			return null;
		}
	}
	
	/**
	 * Drops everything through the first colon and the last character, then splits on commas. For
	 * "[data:A,B]" (length 10) the colon is at 5, substring(6, 9) gives "A,B", and the result is
	 * {"A","B"}. A reply of seven characters or fewer that has a colon yields an empty array.
	 * Items are not trimmed.
	 */
	private static String[] getArrayFromString(String res){
		System.out.println("res="+res);
		if(res.contains(":")){
			if(res.length() > 7){
				int index = res.indexOf(":");
				res = res.substring(index + 1, res.length() - 1);
				String [] reStrings = res.split(",");
				return reStrings;
			}else{
				String [] reStrings = new String[0];
				return reStrings;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * 通过Master类别keyCat获得单个Master类别中的所有类别明细
	 * 
	 * @param cfgName
	 * @param keyCat
	 * @return
	 */
	public static List<Master> getMastersByKeyCat(String cfgName, String keyCat) {
		String methodName = "getMastersByKeyCat";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("cfgName", cfgName);
		map.put("keyCat", keyCat);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName,
				map);
		if (res != null) {
			return getMastersByKeyCatFromXml(res);
		} else {
			return null;
		}
	}

	/**
	 * 通过Master类别keyCat获得单个Master类别中的所有类别明细,存储在MasterData对象中
	 * 
	 * @param cfgName
	 * @param keyCat
	 * @return 服务器无应答时为null
	 */
	public static MasterData getArrayByKeyCat(String cfgName, String keyCat) {
		List<Master> list = getMastersByKeyCat(cfgName, keyCat);
		if (list == null) {
			return null;
		}
		// data[i] and code[i] come from the same Master, so the two arrays stay index-aligned in
		// list order; an empty list gives two empty arrays, not null.
		MasterData mData = new MasterData();
		String[] data = new String[list.size()];
		String[] code = new String[list.size()];
		int i = 0;
		for (Master master : list) {
			data[i] = master.getKeyDescription();
			code[i] = master.getKeyCode();
			i++;
		}
		mData.setData(data);
		mData.setCode(code);
		return mData;
	}

	/**
	 * 通过父类keyCode获得其子类，优先读取本地缓存，否则请求服务并缓存结果
	 * 
	 * @param keyCode
	 * @return
	 */
	public static List<Master> getSonMastersByKeyCode(String keyCode) {
		
		// Each parent key code has its own cache file, named couponCat plus the code, and a cached
		// string is parsed exactly like a server reply.
		File cacheFile = new File(ConstantUtil.contentCache,"couponCat"+keyCode);
        String cacheConfigString = null;

        cacheConfigString = ConfigCache.getUrlCache(cacheFile);
        if (cacheConfigString != null) {
            return getMastersByKeyCatFromXml(cacheConfigString);
        }
		
		String methodName = "getSonMastersByKeyCode";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("keyCode", keyCode);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName,map);
		if (res != null) {
			// The raw XML is stored before parsing, so a reply that later parses only partly is
			// still written to the cache.
			ConfigCache.setUrlCache(res, cacheFile);
			return getMastersByKeyCatFromXml(res);
		} else {
			return null;
		}
	}
	
	/**
	 * 通过Master的XML格式的字符窜res进行使用XML解析,并返回对应的对象
	 * 
	 * @param res
	 * @return
	 */
	public static List<Master> getMastersByKeyCatFromXml(String res) {
		// Never returns null. Any parse error is caught, including a non-numeric keyOrder or a
		// field tag before any master tag, and the entries completed so far are returned.
		List<Master> list = new ArrayList<Master>();
		Master master = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(StringUtils.String2InputStream(res), "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					// Field tags fill the Master started by the latest master tag, and nextText
					// moves the parser to the field's end tag. An entry joins the list only at its
					// closing master tag.
					if ("master".equals(parser.getName())) {
						master = new Master();
					}
					if ("keyCat".equals(parser.getName())) {
						master.setKeyCat(parser.nextText());
					}
					if ("keyCode".equals(parser.getName())) {
						master.setKeyCode(parser.nextText());
					}
					if ("keyDescription".equals(parser.getName())) {
						master.setKeyDescription(parser.nextText());
					}
					if ("keyOrder".equals(parser.getName())) {
						master.setKeyOrder(Integer.valueOf(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("master".equals(parser.getName())) {
						list.add(master);
					}
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
