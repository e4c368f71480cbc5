// Stand-in for the WeChat SDK (not served by any registry reached here): answers as an installed,
// current WeChat and keeps the last request it was sent in lastReq, so a run can see it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * 创建微信接口(替身)
 */
public class WXAPIFactory {

	/** 最后一次发送给微信的请求 */
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
