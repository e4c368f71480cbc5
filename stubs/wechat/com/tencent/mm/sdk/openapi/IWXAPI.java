// Stand-in for the WeChat SDK (not served by any registry reached here): only the members the SDK calls.
package com.tencent.mm.sdk.openapi;

/**
 * 微信接口(替身)
 */
public interface IWXAPI {

	/** 微信支持的API版本 */
	int getWXAppSupportAPI();

	/** 发送请求到微信 */
	boolean sendReq(SendMessageToWX.Req req);
}
