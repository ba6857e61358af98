/*
 * Plain data holder for the driver's own profile, identity card details and verification status,
 * all held as strings.
 */
package com.galrotro.happy_freight_car.entity;

/**
 * 司机个人信息（searchTruckpadroneInfo）。
 */
public class TruckInfo {
    private String mobile;
    private String name;
    private String corpName;//公司名称
    /**
     * Kept as a string so an 18-character number ending in X fits; Helper.personIdValidation
     * accepts that form.
     */
    private String cardNum;//身份证号
    /**
     * Compare as strings: "1".equals(status) is true only when verified and treats a null status
     * as unverified.
     */
    private String status;//1已认证，0未认证
    private String image;//头像
    private String cardImage;//身份证照片

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }
}
