package com.calbenor.model;

/**
 * 朋友推荐信息
 */
public class RecommenInfo {
    /**
     * Counts arrive as Strings, not numbers.
     */
    public String stuName; //朋友名字
    public String stuAvatar; //朋友头像
    public String time; //朋友推荐时间
    public String courseNum; //朋友预约课时数
    public String giveNum; //朋友赠送的体验课数
}
