package com.calbenor.model;

/**
 * sex 0 is male and 1 is female; seniority is an int.
 */
public class TeacherDetailInfo {
    public String teacherName;//教师姓名
    public String teachingLocation;// 授课地点
    public String country;//教师国籍
    public String bbtComment;//教师评价
    public int sex;//性别0男生 1女生
    public int seniority;//工作时间
    public String level;//教师等级
    public int techerId;//教师编号
    public String avatar;//教师头像
    public String introduction;//教师简介
    public String introductionen; //教师英文简介
    public String voice;  //语音地址
}
