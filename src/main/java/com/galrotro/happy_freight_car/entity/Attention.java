/*
 * Plain data holder for one followed shipper row. Every field is a string, including the score and
 * the deal count, so callers that draw stars or do arithmetic must parse it first. Fields stay
 * null until set.
 */
package com.galrotro.happy_freight_car.entity;

/**
 * 关注的货主（searchTruckpadroneFocus 的 rows）。
 */
public class Attention {
    private String userId;
    private String name;
    private String image;
    /**
     * To be drawn with Utils.setStars the value must parse with Double.parseDouble, e.g. "4.5".
     */
    private String score;
    private String bargainNums;//成交数
    private String mobile;
    private String account;//聊天账号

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

    public String getBargainNums() {
        return bargainNums;
    }

    public void setBargainNums(String bargainNums) {
        this.bargainNums = bargainNums;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
