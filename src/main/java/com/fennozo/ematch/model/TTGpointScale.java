package com.fennozo.ematch.model;

/** 积分比例 */
public class TTGpointScale {
}
