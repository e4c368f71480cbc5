/*
 * Parallel String arrays of descriptions and codes, stored as given with no check that their
 * lengths agree.
 */
package com.fennozo.ematch.model;

/** Master描述与编码 */
public class MasterData {
	// 描述
	private String[] data;
	// 编码
	private String[] code;

	public String[] getData() {
		return data;
	}
	public void setData(String[] data) {
		this.data = data;
	}
	public String[] getCode() {
		return code;
	}
	public void setCode(String[] code) {
		this.code = code;
	}
}
