/*
 * Paging info holding only a total item count, which is 0 until set.
 */
package com.fennozo.ematch.model;

/** 分页信息 */
public class TTGpage {
	// 总条数
	private int totalnum;

	public int getTotalnum() {
		return totalnum;
	}
	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}
}
