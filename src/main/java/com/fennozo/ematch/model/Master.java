/*
 * Mutable record for one configuration entry, keyed by cfgName, keyCat and keyCode, with a
 * description and an int keyOrder. The CFG_NAME_* constants name values for cfgName and the
 * KEY_CAT_* constants name values for keyCat, but the setters accept any string.
 */
package com.fennozo.ematch.model;

public class Master {
    
	// Constant
	public static final String CFG_NAME_USER_ATTR = "U_ATTR";
	
	public static final String CFG_NAME_BIZ_ATTR = "B_ATTR";
	
	public static final String CFG_NAME_PRO_ATTR = "P_ATTR";
	
	public static final String CFG_NAME_COUPON_ATTR = "C_ATTR";
	
	/**
	 * Category names for keyCat, kept apart from the CFG_NAME_* values.
	 */
	public static final String KEY_CAT_CAR_LEVEL = "CarLevel";
	
	public static final String KEY_CAT_GRADE_LEVEL = "GradeLevel";
	
	public static final String KEY_CAT_CONSUM_LEVEL = "ConsumLevel";

	private String cfgName;
	private String keyCat;
	private String keyCode;
	private String keyDescription;
	/**
	 * Defaults to 0 when never set, so unset entries share one order value.
	 */
	private int keyOrder;
	
	public Master(){}

	public String getCfgName() {
		return cfgName;
	}

	public void setCfgName(String cfgName) {
		this.cfgName = cfgName;
	}

	public String getKeyCat() {
		return keyCat;
	}

	public void setKeyCat(String keyCat) {
		this.keyCat = keyCat;
	}

	public String getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	public String getKeyDescription() {
		return keyDescription;
	}

	public void setKeyDescription(String keyDescription) {
		this.keyDescription = keyDescription;
	}

	public int getKeyOrder() {
		return keyOrder;
	}

	public void setKeyOrder(int keyOrder) {
		this.keyOrder = keyOrder;
	}
	

}
