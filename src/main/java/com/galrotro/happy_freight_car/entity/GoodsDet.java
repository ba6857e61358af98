/*
 * Carries one freight listing: route, cargo, price, required trucks, shipper details and response
 * counts. Each value is held as a String and accessed through paired getters and setters that do
 * no validation. Several values appear twice, as an id-like field and a matching name field, or as
 * more than one status field. The class never links them, so whoever fills it must set both sides
 * consistently.
 */
package com.galrotro.happy_freight_car.entity;

/**
 * @Description: 货运实体
 */

public class GoodsDet {
/**
 * The fields carry no access modifier, so any class in this package can read or overwrite them
 * directly, bypassing the setters.
 */
String startAddress;// 起点
String endAddress;// 终点
/**
 * Independent of manifestStatus and manifestStatusName below; setting one never changes the
 * others.
 */
String status;//货单状态
String cargotypeName;//货物类型名称
String image;//图像或空车自己
/**
 * The underscore is kept in both accessor names, so the property name exposed through getRsp_code
 * and setRsp_code is rsp_code.
 */
String rsp_code;
String responseCount;//响应数量
String transitCount;//运输中数量
/**
 * Stored as text with no number format enforced. Callers must parse it before any calculation, and
 * it may be null.
 */
String price;//价格
String trucktypeName;//车辆类型
    String cargoImage;//货物图片
    String mobile;
    String unit;
    String capacity;
    String focus;
    String startDate;
    String desc;
    String truckLength;
    String score;
    /**
     * Set separately from cargotypeName, and neither setter updates the other. The same holds for
     * trucktype and trucktypeName.
     */
    String cargotype;
    String trucktype;//车辆类型
    /**
     * Numeric in meaning but kept as a String, like responseCount and transitCount. For example,
     * "3" must be parsed to 3 before it is compared with a count.
     */
    String truckCount;//需要车辆数
    /**
     * Held as the text it was given; nothing here counts it down over time.
     */
    String surplusHours;//剩余时间
    String userId;//发货人id
    String manifestId;
    String name;//发货人姓名
    String manifestStatusName;//货单状态
    String manifestStatus;
    String bargainNums;

    /**
     * Each getter returns the field as stored, or null if its setter was never called; no defaults
     * are filled in.
     */
    public String getBargainNums() {
        return bargainNums;
    }

    public void setBargainNums(String bargainNums) {
        this.bargainNums = bargainNums;
    }

    public String getManifestStatus() {
        return manifestStatus;
    }

    public void setManifestStatus(String manifestStatus) {
        this.manifestStatus = manifestStatus;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTruckLength() {
        return truckLength;
    }

    public void setTruckLength(String truckLength) {
        this.truckLength = truckLength;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCargotype() {
        return cargotype;
    }

    public void setCargotype(String cargotype) {
        this.cargotype = cargotype;
    }

    public String getTrucktype() {
        return trucktype;
    }

    public void setTrucktype(String trucktype) {
        this.trucktype = trucktype;
    }

    public String getTruckCount() {
        return truckCount;
    }

    public void setTruckCount(String truckCount) {
        this.truckCount = truckCount;
    }

    public String getSurplusHours() {
        return surplusHours;
    }

    public void setSurplusHours(String surplusHours) {
        this.surplusHours = surplusHours;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getManifestId() {
        return manifestId;
    }

    public void setManifestId(String manifestId) {
        this.manifestId = manifestId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManifestStatusName() {
        return manifestStatusName;
    }

    public void setManifestStatusName(String manifestStatusName) {
        this.manifestStatusName = manifestStatusName;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCargotypeName() {
        return cargotypeName;
    }

    public void setCargotypeName(String cargotypeName) {
        this.cargotypeName = cargotypeName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRsp_code() {
        return rsp_code;
    }

    public void setRsp_code(String rsp_code) {
        this.rsp_code = rsp_code;
    }

    public String getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(String responseCount) {
        this.responseCount = responseCount;
    }

    public String getTransitCount() {
        return transitCount;
    }

    public void setTransitCount(String transitCount) {
        this.transitCount = transitCount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTrucktypeName() {
        return trucktypeName;
    }

    public void setTrucktypeName(String trucktypeName) {
        this.trucktypeName = trucktypeName;
    }

    public String getCargoImage() {
        return cargoImage;
    }

    public void setCargoImage(String cargoImage) {
        this.cargoImage = cargoImage;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
