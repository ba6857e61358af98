/*
 * Plain code-and-name pair for a city; Province holds a list of these as its children.
 */
package com.galrotro.happy_freight_car.entity;

/**
 * 市（Province 的 child）。
 */
public class City {
    private String code;
    private String name;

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
}
