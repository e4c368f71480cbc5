// Stand-in for the WeChat SDK (not served by any registry reached here): only the members the SDK calls.
package com.tencent.mm.sdk.openapi;

/**
 * 微信网页对象(替身)
 */
public class WXWebpageObject {
	public String webpageUrl;
}
