/*
 * A province with its code, name and list of cities, read from the city list asset.
 */
package com.galrotro.happy_freight_car.entity;

import java.util.List;

/**
 * 省（assets/city_list）。
 */
public class Province {
    private String code;
    private String name;
    /**
     * Null until setChild is called, so check it before iterating.
     */
    private List<City> child;//市

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getChild() {
        return child;
    }

    public void setChild(List<City> child) {
        this.child = child;
    }
}
