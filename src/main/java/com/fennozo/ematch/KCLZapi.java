package com.fennozo.ematch;

import com.fennozo.ematch.util.GetPostUtil;
import com.fennozo.ematch.util.MD5;
import com.fennozo.ematch.util.RandomUtil;
import com.fennozo.ematch.util.ValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class KCLZapi {
	
	public static String BaseUrl = "http://203.0.113.10:88/whbapi";
	
	public static String appkey = "YOUR_APP_KEY";
	
	public static long trans = 0;
	
	public static String getLoginSign(String code, String seq,String ver,String uid,String token) {
		StringBuffer content = new StringBuffer();

		content.append(code).append(seq).append(token).append(uid).append(ver).append(appkey);
		
		String sign  = MD5.encode(content.toString());
		
		System.out.println("sign=" + sign);
		
		return sign;
	}
	
	/**
	 * 获取登录json
	 * @param code
	 * @param seq
	 * @param ver
	 * @param uid
	 * @param token
	 * @return
	 */
	public static String getLoginJsonParam(String code, String seq,String ver,String uid,String token) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("seq", seq);
			json.put("ver", ver);
			json.put("uid", uid);
			json.put("token", token);
			json.put("sign", getLoginSign(code, seq, ver, uid, token));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	
	/**
	 * 获取查询余额签名
	 * 
	 * @param area  区域标识 微信 W 支付宝  A 现金 C 银联卡 U 翼支付 P 添通宝T 天翼闪付E 点券 D 勾券 V 债券 B 其他O
	 * @param uid  用户标识
	 * @return 签名串
	 */
	private static String getGoldcntSign(String area, String code, String uid,String ver) {

		StringBuffer content = new StringBuffer();

		content.append(area).append(code).append(uid).append(ver).append(appkey);
		
		String sign  = MD5.encode(content.toString());
		
		return sign;
	}
	
	/**
	 * 获取增加余额签名
	 * @param area  区域标识 微信 W 支付宝  A 现金 C 银联卡 U 翼支付 P 添通宝T 天翼闪付E 点券 D 勾券 V 债券 B 其他O
	 * @param uid 用户标识
	 * @param trans 交易流水
	 * @param val 调整金额
	 * @return
	 */
	private static String getAddGoldcntSign(String area, String code, String trans, String uid, String ver,int val) {

		StringBuffer content = new StringBuffer();

		content.append(area).append(code).append(trans).append(uid).append(val).append(ver).append(appkey);
		
		String sign  = MD5.encode(content.toString());
		
		return sign;
	}	
	/**
	 * 获取增加金额json
	 * @param area
	 * @param uid
	 * @param trans
	 * @param val
	 * @return
	 */
	private static String getAddGoldcntJsonParam(String area, String code, String trans, String uid,String ver,int val) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("ver", ver);
			json.put("uid", uid);
			json.put("area", area);
			json.put("trans", trans);
			json.put("val", val);
			json.put("sign", getAddGoldcntSign(area, code, trans, uid, ver, val));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	/**
	 * 获取查询账户金额json
	 * @param area
	 * @param uid
	 * @return
	 */
	private static String getGoldcntJsonParam(String area, String code, String uid,String ver) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("ver", ver);
			json.put("uid", uid);
			json.put("area", area);
			json.put("sign", getGoldcntSign(area, code, uid, ver));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * 登录
	 * @param seq
	 * @param uid
	 * @param token
	 * @return 返回字符串
	 */
	public static String login(String seq,String ver,String uid,String token) {
		String queryString = getLoginJsonParam("login", seq, ver, uid, token);// 参数
		
		String json = "";
		
		json = GetPostUtil.sendPost(BaseUrl, queryString);
		
		return json;
	}
	
    /**
     * 查询账户金额
     * @param area
     * @param uid
     * @return 返回字符串
     */
    public static String goldcnt(String area,String uid,String ver) {
    	String queryString = getGoldcntJsonParam(area, "goldcnt", uid, ver);// 参数
        String json = "";
		
        json = GetPostUtil.sendPost(BaseUrl, queryString);
		
		return json;
    } 
    /**
     * 增加账户金额
     * @param area
     * @param uid
     * @param trans
     * @param val
     * @return
     */
    public static String addGoldcnt(String area,String trans,String uid,String ver,int val) {
    	String queryString = getAddGoldcntJsonParam(area, "addgold", trans, uid, ver, val);// 参数
        
        String json = "";
		
        json = GetPostUtil.sendPost(BaseUrl, queryString);
		
		return json;
    }   
    /**
     * 取随机数流水
     * @param length
     * @return
     */
    public static String getRadonTrans(int length)
    {
    	if(trans>0)
    	{
    		return String.valueOf(++trans);
    	}
    	
    	String str= RandomUtil.getRandomIntNum(length);
    	
    	if(ValidateUtil.isInteger(str))
    	{
    		trans = Long.valueOf(str);
    	}
    	
		return str;
    }
	


}
