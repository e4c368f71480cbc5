// Stand-in for the WeChat SDK (not served by any registry reached here): only the members the SDK calls.
package com.tencent.mm.sdk.openapi;

/**
 * 微信多媒体消息(替身)
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
