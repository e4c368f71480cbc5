/*
 * Holds a single public, mutable name string set by the constructor.
 */
package com.fennozo.ematch.model;

public class CityBean {

    public String name;
    
    public CityBean(String name){
        this.name = name;
    }
    
}
