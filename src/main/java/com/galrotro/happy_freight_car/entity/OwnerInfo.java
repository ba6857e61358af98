/*
 * Plain data holder for a shipper's profile: id, name, phone, avatar and the account name used for
 * chat. Every field is a string and stays null until a setter or parser fills it, so callers
 * should check before use.
 */
package com.galrotro.happy_freight_car.entity;

/**
 * 货主信息（searchUserDesc）。
 */
public class OwnerInfo {
    private String userId;
    private String name;
    private String mobile;
    private String account;//聊天账号
    private String image;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
