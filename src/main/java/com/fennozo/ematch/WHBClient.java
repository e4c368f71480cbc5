/*
 * Singleton entry point that keeps an application context, a map-request listener and WeChat API
 * settings, and opens the account screen. Callers get the instance, call init with a context
 * before open, and register a listener before any map request arrives, because OnRequestMap
 * forwards straight to it.
 */
package com.fennozo.ematch;

import android.content.Context;
import android.content.Intent;

import com.fennozo.ematch.view.WhbMyAccountActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 我的红包接口
 */
public class WHBClient implements WHBListener {

	private static WHBClient instance = null;
	private WHBListener listener;
	private Context context;
	//微信客户端类
	private IWXAPI api;
	//微信AppId
	private String wxAppId;
	
	/**
	 * 获取我的红包客户端单例类
	 * @return WHBClient
	 */
	public static synchronized WHBClient getInstance() {
		// Created lazily on the first call and the same instance is returned afterwards.
		if (instance == null) {
			synchronized (WHBClient.class) {
				if (instance == null) {
					instance = new WHBClient();
				}
			}
		}
		return instance;
	}	
	/**
	 * 我的红包接口初始化
	 * @param cxt 应用程序上下文
	 * @return 初始化成功返回true,反之返回false
	 */
	public boolean init(Context cxt){
		// A null context is refused and any context stored earlier is kept.
		if(cxt==null) {
			return false;
		}		
		context = cxt;
		return true;
	}
	
	/**
	 * 打开我的红包界面
	 * @param param 传入的参数
	 * @return 执行成功返回true,反之返回false
	 * */
	public boolean open(OpenWHBParam param){
		if(param==null)
			return false;
		// Until init has stored a context, open returns false without starting anything.
		if(context==null)
			return false;
		Intent intent = new Intent(context, WhbMyAccountActivity.class);
		// The parameter travels as a Serializable extra under the key "param".
		intent.putExtra("param", param);
		// NEW_TASK lets the activity start from a context that is not an Activity, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
		
	}
	/**
	 * 设置监听器类
	 * @param listener 回调类
	 * @return 执行成功返回true,反之返回false
	 * */
	public boolean setWHBListener(WHBListener listener){
		if(listener==null)
			return false;
		this.listener = listener;
		return true;
	}
	/**
	 * 得到监听器接口
	 * @return 监听器接口
	 */
	public WHBListener getWHBListener(){
		return listener;
	}
	/**
	 * 获取地图函数
	 * @param param 输入参数
	 * @return 监听器的返回值
	 */
	@Override
	public boolean OnRequestMap(RequestMapParam param){
		// Forwards to the registered listener; if setWHBListener was never called successfully,
		// listener is null and this throws.
		return listener.OnRequestMap(param);
	}

	public IWXAPI getIWXApi() {
		return api;
	}

	public void setIWXApi(IWXAPI api) {
		this.api = api;
	}

	public String getWxAppId() {
		return wxAppId;
	}

	public void setWxAppId(String wxAppId) {
		this.wxAppId = wxAppId;
	}
	
}
