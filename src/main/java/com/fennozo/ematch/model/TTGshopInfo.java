package com.fennozo.ematch.model;

/** 商家信息 */
public class TTGshopInfo {
}
