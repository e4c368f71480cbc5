/*
 * Container for one query's output: a ResultSum plus separate lists of ResultCoupon,
 * ResultProduct, ResultBusiness and TTGcoupon entries. Setters keep the given list reference and
 * getters return it, so a change made through either side is seen through the other. Unset lists
 * are null, not empty.
 */
package com.fennozo.ematch.model;

import java.util.List;

public class Result {
	
	private ResultSum resultSum;
	private List<ResultCoupon> resultCoupons;
	private List<ResultProduct> resultProducts;
	private List<ResultBusiness> resultBusiness;
	/**
	 * Accessors for this field are named getTtGcoupons and setTtGcoupons.
	 */
	private List<TTGcoupon> ttGcoupons;
	
	public ResultSum getResultSum() {
		return resultSum;
	}
	public void setResultSum(ResultSum resultSum) {
		this.resultSum = resultSum;
	}
	public List<ResultCoupon> getResultCoupons() {
		return resultCoupons;
	}
	public void setResultCoupons(List<ResultCoupon> resultCoupons) {
		this.resultCoupons = resultCoupons;
	}
    public void setResultProducts(List<ResultProduct> resultProducts) {
        this.resultProducts = resultProducts;
    }
    public List<ResultProduct> getResultProducts() {
        return resultProducts;
    }
    public void setResultBusiness(List<ResultBusiness> resultBusiness) {
        this.resultBusiness = resultBusiness;
    }
    public List<ResultBusiness> getResultBusiness() {
        return resultBusiness;
    }
    public void setTtGcoupons(List<TTGcoupon> ttGcoupons) {
        this.ttGcoupons = ttGcoupons;
    }
    public List<TTGcoupon> getTtGcoupons() {
        return ttGcoupons;
    }
	
}
