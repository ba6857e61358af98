/*
 * Holds one driver's profile together with truck details and two lists, all as plain fields that
 * are read and written only through getters and setters, with no checks or conversion. Every
 * single value is kept as a String, so callers must parse counts and scores before any arithmetic.
 * Each field stays null until its setter is called.
 */
package com.galrotro.happy_freight_car.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable without declaring serialVersionUID, so the default one is computed from
 * the class shape. Adding, removing or retyping a field therefore makes earlier serialized copies
 * fail to deserialize.
 */
public class DriverInfo implements Serializable {
    private String name;
    private String image;// 司机头像
    private String status;
    private String score;
    private String accountScore;// 总得信誉评分
    private String bargainNums;// 总得抢单数
    /**
     * Serializing a DriverInfo also writes every element of this list. CityName, and Locations
     * below, must be serializable as well, or writing fails with NotSerializableException.
     */
    private ArrayList<CityName> rows;
    private String trucktypeName;
    private String truckNum;
    private String capacity;
    private String truckLength;
    private String truckImage;
    private String truckpadroneMobile;
    private String focus;
    private String truckpadroneId;
    private ArrayList<Locations> locations;



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAccountScore() {
        return accountScore;
    }

    public void setAccountScore(String accountScore) {
        this.accountScore = accountScore;
    }

    public String getBargainNums() {
        return bargainNums;
    }

    public void setBargainNums(String bargainNums) {
        this.bargainNums = bargainNums;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     * Returns null until setRows is called.
     */
    public ArrayList<CityName> getRows() {
        return rows;
    }

    public void setRows(ArrayList<CityName> rows) {
        this.rows = rows;
    }

    public String getTrucktypeName() {
        return trucktypeName;
    }

    public void setTrucktypeName(String trucktypeName) {
        this.trucktypeName = trucktypeName;
    }

    public String getTruckNum() {
        return truckNum;
    }

    public void setTruckNum(String truckNum) {
        this.truckNum = truckNum;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getTruckLength() {
        return truckLength;
    }

    public void setTruckLength(String truckLength) {
        this.truckLength = truckLength;
    }

    public String getTruckImage() {
        return truckImage;
    }

    public void setTruckImage(String truckImage) {
        this.truckImage = truckImage;
    }

    public String getTruckpadroneMobile() {
        return truckpadroneMobile;
    }

    public void setTruckpadroneMobile(String truckpadroneMobile) {
        this.truckpadroneMobile = truckpadroneMobile;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public String getTruckpadroneId() {
        return truckpadroneId;
    }

    public void setTruckpadroneId(String truckpadroneId) {
        this.truckpadroneId = truckpadroneId;
    }

    public ArrayList<Locations> getLocations() {
        return locations;
    }

    /**
     * Stores the given list reference rather than a copy, and accepts null.
     */
    public void setLocations(ArrayList<Locations> locations) {
        this.locations = locations;
    }
}
