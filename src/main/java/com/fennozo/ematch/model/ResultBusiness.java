/*
 * Serializable view of one business in a result list: display strings plus three derived getters.
 * getThreeArea picks the third backtick-separated part of area, and getDistanceString turns the
 * numeric distance text into a metre or kilometre label. getCnames drops empty backtick-separated
 * items from cnames and writes the cleaned value back into the field. Most strings start as "" and
 * hasCoupon as "N", while bPicUrl, bPicUrl2, belong and picModTime start null.
 */
package com.fennozo.ematch.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ResultBusiness implements Serializable {

    /**
     * Formats kilometre values to one decimal place, so 2.345 becomes "2.3"; each instance holds
     * its own, and only getDistanceString uses it.
     */
    DecimalFormat format = new DecimalFormat("#0.0");
    private static final long serialVersionUID = 1L;
	private int bid;
	private String businessName = "";
	private String area = "";
	private String address = "";
	private String services = "";
	private String bPicUrl;
    private String bPicUrl2;
    private String belong;
    private String picModTime;
    private String distance = "";
    private String hasCoupon = "N";
    private String cnames = "";
    private String intro = "";

    public String getPicModTime() {
        return picModTime;
    }

    public void setPicModTime(String picModTime) {
        this.picModTime = picModTime;
    }

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getbPicUrl() {
        return bPicUrl;
    }

    public void setbPicUrl(String bPicUrl) {
        this.bPicUrl = bPicUrl;
    }

    public String getbPicUrl2() {
        return bPicUrl2;
    }

    public void setbPicUrl2(String bPicUrl2) {
        this.bPicUrl2 = bPicUrl2;
    }

    /**
     * Example: "a`b`c`d" gives "c" and "a`b" gives "". Because split drops trailing empty pieces,
     * "a`b`" also gives "".
     */
    public String getThreeArea() {
        if (area != null && !"".equals(area)) {
            String[] areas = area.split("`");
            if (areas.length > 2) {
                return areas[2];
            } else {
                return "";
            }
        }else {
            return "";
        }
    }

    public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDistanceString() {
        if ("".equals(distance)) {
            return "";
        }
        String distanceM = "";
        // distance must parse as a double; any other non-empty text makes Double.valueOf throw
        // NumberFormatException.
        double range = Double.valueOf(distance);
        // Below 1000 the fraction is truncated, so 850.9 gives "850m".
        if (range < 1000) {
            distanceM = ((int)range) + "m";
        } else if (range < 10000){
            // From 1000 up to but not including 10000, one decimal is shown, so 2345 gives
            // "2.3km".
            distanceM = format.format(range/1000.0).toString() + "km";
        } else {
            // From 10000 up, kilometres are truncated to an int: 25600 gives "25km", 30999 gives
            // "30km", and 31000 or more gives ">30km".
            int dis = (int)(range/1000.0);
            if (dis > 30) {
                distanceM = ">30km";
            } else {
                distanceM = dis + "km";
            }
        }
        return distanceM;
	}

	@Override
	public String toString() {
		// Only bid, businessName, area and services appear here; the other fields are left out.
		return "ResultBusiness [bid=" + bid + ", businessName=" + businessName
				+ ", area=" + area + ", services=" + services + "]";
	}

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getHasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(String hasCoupon) {
        this.hasCoupon = hasCoupon;
    }
    
    /**
     * Example: "x``y`" splits into x, "", y; the buffer builds "x`y`", and cutting the last
     * backtick gives "x`y".
     */
    public String getCnames() {
        if (cnames != null && !"".equals(cnames)) {
            String[] items = cnames.split("`");
            StringBuffer strBuffer = new StringBuffer();
            for (String str : items) {
                if (str != null && !"".equals(str)) {
                    strBuffer.append(str).append("`");
                }                
            }
            String str = strBuffer.toString();
            if (str != null && !"".equals(str)) {
                // The cleaned value replaces the field, so a getter call changes the state that
                // later calls and serialization see. When every piece is empty, the field is left
                // as it was and "" is returned.
                cnames = str.substring(0, str.length()-1);
                return cnames;
            } else {
                return "";
            }            
        } else {
            return "";
        }
    }

    public void setCnames(String cnames) {
        this.cnames = cnames;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    
}
