/*
 * Result of a login: the user id, session token and verification flag, which LoginActivity copies
 * into shared preferences.
 */
package com.galrotro.happy_freight_car.entity;

/**
 * 登录结果（login）。
 */
public class UserInfo {
    private String userId;
    private String token;
    /**
     * A string, "1" or "0", stored in preferences exactly as received.
     */
    private String authentication;//0未认证，1已认证

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }
}
