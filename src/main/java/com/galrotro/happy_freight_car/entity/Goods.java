/*
 * Plain data holder for one freight listing row: the manifest, its route and load details, and the
 * shipper who posted it. Nearly every field is a string, even numeric ones such as price, capacity
 * and truck count. Only createTime is a long, holding milliseconds.
 */
package com.galrotro.happy_freight_car.entity;

/**
 * 货源列表的一行（searchManifest、searchUsers 的 rows）。
 */
public class Goods {
    private String manifestId;
    private String manifestStatus;//货单状态
    /**
     * Compare as a string before formatting. "-1" means the driver quotes the price; any other
     * value is a rate to show together with unit.
     */
    private String price;//单位价格，"-1" 为司机报价
    private String unit;//单位
    private String startDate;//装车时间
    /**
     * A long in milliseconds, unlike the string startDate, so elapsed time is a plain subtraction:
     * two values 90000 apart are a minute and a half apart.
     */
    private long createTime;//发布时间（毫秒）
    private String startAddress;//起点
    private String endAddress;//终点
    private String trucktypeName;//车辆类型
    private String cargotypeName;//货物类型名称
    private String capacity;//载重
    private String truckCount;//车辆数
    private String truckLength;//车长
    /**
     * The poster's id; name, image, score and mobile below describe the same shipper.
     */
    private String userId;//货主
    private String name;
    private String image;//头像
    /**
     * A credit score as a string. Parse it with Double.parseDouble before drawing stars; "3.6",
     * for example, gives three full stars and one partial star.
     */
    private String score;//信用
    private String mobile;

    public String getManifestId() {
        return manifestId;
    }

    public void setManifestId(String manifestId) {
        this.manifestId = manifestId;
    }

    public String getManifestStatus() {
        return manifestStatus;
    }

    public void setManifestStatus(String manifestStatus) {
        this.manifestStatus = manifestStatus;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public String getTruckCount() {
        return truckCount;
    }

    public void setTruckCount(String truckCount) {
        this.truckCount = truckCount;
    }

    public String getTruckLength() {
        return truckLength;
    }

    public void setTruckLength(String truckLength) {
        this.truckLength = truckLength;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
