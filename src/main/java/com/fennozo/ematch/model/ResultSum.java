/*
 * Holds the summary of a query, with its status, caller identity, paging values and total count.
 * It also holds two backtick-separated category lists. getResultCategoryArray splits both lists
 * and joins them into one array. The isTtgFirst flag decides which list comes first.
 */
package com.fennozo.ematch.model;

import com.fennozo.ematch.util.ValidateUtil;

public class ResultSum {
	
	private String status;			// 查询结果状态值
	
	private String userid;			// 用户ID
	
	private String verifycode;		// 用户校验码
	
	private int start;				// 查询开始位置
	
	private int recNum;				// 查询记录数
	
	private int totalCount;			// 查询到的总数
	
	
	/**
	 * Both lists default to "", so without a setter call they add no categories.
	 */
	private String eMatchCategory = "";
	private String ttgCategory = "";
	
	/**
	 * Splits each non-empty list on backticks and sums the part counts to size the result array.
	 * It then copies the parts list by list. With eMatchCategory "a`b", ttgCategory "c" and
	 * isTtgFirst true, the result is [c, a, b]. With isTtgFirst false, it is [a, b, c]. Both lists
	 * and the total are printed to standard output.
	 */
	public String[] getResultCategoryArray(boolean isTtgFirst){
		String[] catArray = (String[])null;
		String [] eMatchCat = (String[])null, ttgCat = (String[])null;
		int allNum = 0; 

		System.out.println("eMatchCategory=" + eMatchCategory + ",ttgCategory=" + ttgCategory);
		if (ValidateUtil.isNotEmpty(eMatchCategory)){
			eMatchCat = eMatchCategory.split("`");
			if (eMatchCat!= null && eMatchCat.length>0){
				allNum += eMatchCat.length;
			} 
		} 
		if (ValidateUtil.isNotEmpty(ttgCategory)){
			ttgCat = ttgCategory.split("`");
			if (ttgCat!= null && ttgCat.length>0){
				allNum += ttgCat.length;
			} 
		}
		System.out.println("allNum=" + allNum);
		// When neither list gives any parts, the method returns null, not an empty array, so
		// callers must check for null.
		if(allNum==0){
			return (String[])null;
		}
		catArray = new String[allNum];
		// j 在两段之间连续，使第二组紧接第一组之后
		int j = 0;
		if(isTtgFirst){
			for(int i=0; ttgCat!=null && i<ttgCat.length; i++){
				catArray[j++] = ttgCat[i];
			}
			for(int i=0; eMatchCat!=null && i<eMatchCat.length; i++){
				catArray[j++] = eMatchCat[i];
			}
		} else {
			for(int i=0; eMatchCat!=null && i<eMatchCat.length; i++){
				catArray[j++] = eMatchCat[i];
			}
			for(int i=0; ttgCat!=null && i<ttgCat.length; i++){
				catArray[j++] = ttgCat[i];
			}
		}
		return catArray;
	}
	
	public String getStatus() {
		return status;
	}
	
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	
	public String getUserid() {
		return userid;
	}
	
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	
	public String getVerifycode() {
		return verifycode;
	}
	
	
	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}
	
	
	public int getStart() {
		return start;
	}
	
	
	public void setStart(int start) {
		this.start = start;
	}
	
	
	public int getRecNum() {
		return recNum;
	}
	
	
	public void setRecNum(int recNum) {
		this.recNum = recNum;
	}
	
	
	public int getTotalCount() {
		return totalCount;
	}
	
	
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String geteMatchCategory() {
		return eMatchCategory;
	}

	public void seteMatchCategory(String eMatchCategory) {
		this.eMatchCategory = eMatchCategory;
	}

	public String getTtgCategory() {
		return ttgCategory;
	}

	public void setTtgCategory(String ttgCategory) {
		this.ttgCategory = ttgCategory;
	}

}
