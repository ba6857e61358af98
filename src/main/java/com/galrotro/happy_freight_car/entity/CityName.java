/*
 * Serializable pair of a city id and its display name, so instances can travel in an Intent or
 * Bundle as extras.
 */
package com.galrotro.happy_freight_car.entity;

import java.io.Serializable;

/**
 * 常跑城市（searchFrequentCitys 的 rows）。
 */
public class CityName implements Serializable {
    private String city;//城市ID
    private String cityName;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
