package com.fennozo.ematch;

public interface WHBListener {

	/** 
	 * 请求地图的回调
	 * 
	 * @param param 打开地图的参数
	 * @return 执行成功返回true,反之返回false
	 */
	public boolean OnRequestMap(RequestMapParam param);
	
}
