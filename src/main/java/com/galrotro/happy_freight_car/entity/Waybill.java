/*
 * Represents one waybill, with every value stored as a String behind getters and setters. It holds
 * the link to a manifest, the route, cargo and truck details, price, total amount, load, payment
 * and evaluation flags, and several status fields. No method computes or checks anything. Related
 * values, such as amount, price and load or the three status fields, stay exactly as set and are
 * kept consistent only by whoever fills the object.
 */
package com.galrotro.happy_freight_car.entity;

import java.io.Serializable;

/**
 * Implements Serializable with no declared serialVersionUID, so one is derived from the class
 * structure. Any field change then breaks reading earlier serialized copies.
 */
public class Waybill implements Serializable {
    /**
     * processStatus, waybillStatus and statusName are separate fields, and updating one never
     * updates the others. A caller changing the state should set every one of them that it relies
     * on.
     */
    private String processStatus;//节点
    private String waybillStatus;//货单状态
    private String statusName;//状态名称
    private String manifestTruckCount;//需要车辆数
    /**
     * Separate from manifestTruckCount; neither value is derived from the other here.
     */
    private String truckCount;//车辆
    private String unit;//单位（元/吨、元/方）
    private String price;//单位价格
    private String startDate;//时间
    private String startAddress;//起点
    private String endAddress;//终点
    private String trucktypeName;//类型
    private String cargotypeName;//货物类型名称
    private String capacity;//载重
    private String truckLength;//车长
    /**
     * Not calculated from price and load. With price "100" and load "30", this still holds
     * whatever was set, not "3000", unless whoever filled the object computed it.
     */
    private String amount;//总价
    private String receiveImage;//收货单
    /**
     * Kept as a String, so any yes/no reading of it depends on the caller comparing text. It is
     * null until setEvaluation runs, and payStatus behaves the same way.
     */
    private String evaluation;//是否已评价
    private String receive;
    private String type;
    private String cause;
    /**
     * The only link back to the manifest; a waybill built without setManifestId carries null here.
     */
    private String manifestId;
    private String pathLength;
    private String receiveContact;
    private String payStatus;//是否支付完成
    private String waybillId;
    /**
     * Numeric in meaning yet stored as text, as are pathLength, capacity and truckLength; parse
     * before arithmetic.
     */
    private String load;//装车量


    /**
     * Each accessor reads or writes its field directly, with no trimming, null check or format
     * check.
     */
    public String getWaybillId() {
        return waybillId;
    }

    public void setWaybillId(String waybillId) {
        this.waybillId = waybillId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getTrucktypeName() {
        return trucktypeName;
    }

    public void setTrucktypeName(String trucktypeName) {
        this.trucktypeName = trucktypeName;
    }

    public String getCargotypeName() {
        return cargotypeName;
    }

    public void setCargotypeName(String cargotypeName) {
        this.cargotypeName = cargotypeName;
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

    public String getTruckCount() {
        return truckCount;
    }

    public void setTruckCount(String truckCount) {
        this.truckCount = truckCount;
    }

    public String getWaybillStatus() {
        return waybillStatus;
    }

    public void setWaybillStatus(String waybillStatus) {
        this.waybillStatus = waybillStatus;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPathLength() {
        return pathLength;
    }

    public void setPathLength(String pathLength) {
        this.pathLength = pathLength;
    }

    public String getReceiveImage() {
        return receiveImage;
    }

    public void setReceiveImage(String receiveImage) {
        this.receiveImage = receiveImage;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReceive() {
        return receive;
    }

    public void setReceive(String receive) {
        this.receive = receive;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getManifestId() {
        return manifestId;
    }

    public void setManifestId(String manifestId) {
        this.manifestId = manifestId;
    }

    public String getReceiveContact() {
        return receiveContact;
    }

    public void setReceiveContact(String receiveContact) {
        this.receiveContact = receiveContact;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLoad() {
        return load;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public String getManifestTruckCount() {
        return manifestTruckCount;
    }

    public void setManifestTruckCount(String manifestTruckCount) {
        this.manifestTruckCount = manifestTruckCount;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }
}
