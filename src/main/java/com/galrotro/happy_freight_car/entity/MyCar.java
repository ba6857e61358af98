/*
 * Describes one truck with all values stored as Strings behind getters and setters that hold no
 * logic. It covers the truck's identity, verification state, three licence image references, type,
 * capacity, plate, length and a free-or-busy status.
 */
package com.galrotro.happy_freight_car.entity;

import java.io.Serializable;

/**
 * @Description: 我的车辆
 */

public class MyCar implements Serializable {
    private String truckId;//车辆id
    /**
     * Capitalised field name. setName can assign it without this. because the parameter name
     * differs only in case, and Java names are case-sensitive.
     */
    private String Name;//司机名称
    private String authentication;//认证
    private String operationImage;//营运证
    private String travelImage;//行驶证
    private String drivingImage;//驾驶证
    private String trucktype; //车辆类型
    /**
     * Kept as a String, so a load of "20" must be parsed before any numeric use.
     */
    private String capacity; //载重吨数
    private String truckNum; //车牌号
    /**
     * Compared as text, so only the exact strings "0" and "1" match these two states; any other
     * value, or null, matches neither.
     */
    private String status;//0 自由  1 接单
    private String truckLength;//车长

    public String getTruckId() {
        return truckId;
    }

    public void setTruckId(String truckId) {
        this.truckId = truckId;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getOperationImage() {
        return operationImage;
    }

    public void setOperationImage(String operationImage) {
        this.operationImage = operationImage;
    }

    public String getTravelImage() {
        return travelImage;
    }

    public void setTravelImage(String travelImage) {
        this.travelImage = travelImage;
    }

    public String getDrivingImage() {
        return drivingImage;
    }

    public void setDrivingImage(String drivingImage) {
        this.drivingImage = drivingImage;
    }

    public String getTruckLength() {
        return truckLength;
    }

    public void setTruckLength(String truckLength) {
        this.truckLength = truckLength;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTrucktype() {
        return trucktype;
    }

    public void setTrucktype(String trucktype) {
        this.trucktype = trucktype;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getTruckNum() {
        return truckNum;
    }

    public void setTruckNum(String truckNum) {
        this.truckNum = truckNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
