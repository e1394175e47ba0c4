/*
 * The signed-in user's identity and keys. Only userName and avatar have setters;
 * PersonalDataActicity changes these two and writes the whole object as JSON.
 */
package com.calbenor.model;

/**
 * 登录用户的认证信息
 */
public class UserAuthInfo {

    private String userId;
    private String userName;
    private String mobile;
    private String avatar;
    private String sessionKey;
    private String key;
    private String imToken;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getKey() {
        return key;
    }

    public String getImToken() {
        return imToken;
    }
}
