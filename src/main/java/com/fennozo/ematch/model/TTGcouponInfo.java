package com.fennozo.ematch.model;

/** 优惠券信息 */
public class TTGcouponInfo {
}
