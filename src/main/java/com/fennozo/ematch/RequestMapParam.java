/*
 * Plain holder for a request to open a map: a latitude and longitude as doubles plus the text to
 * show there. Both coordinates stay 0.0 until set.
 */
package com.fennozo.ematch;

/** 请求打开地图的参数 */
public class RequestMapParam {
	// 纬度
	private double latitude;
	// 经度
	private double longitude;
	// 地址等显示内容
	private String content;

	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
