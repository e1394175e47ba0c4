package com.calbenor.model;

/**
 * gender 0 is a boy and 1 is a girl.
 */
public class UserInfo {
    public String avatar;//头像
    public String parentName;  //家长姓名
    public String name;//宝贝小名
    public int gender;//宝贝性别 0男生 1女生
    public String brithday; //宝贝生日
}
