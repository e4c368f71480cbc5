// Stand-in for the WeChat SDK (not served by any registry reached here): only the members the SDK calls.
package com.tencent.mm.sdk.openapi;

/**
 * 发送消息到微信(替身)
 */
public class SendMessageToWX {

	public static class Req {
		/** 会话 */
		public static final int WXSceneSession = 0;
		/** 朋友圈 */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
