package com.calbenor.model;

/**
 * Uses the same sex coding as TeacherDetailInfo.
 */
public class TeacherInfo {
    public String teacherName;//教师姓名
    public String courseType;//课程类型
    public int teacherId;//教师编号
    public String avatar;//教师头像
    public String level;//教师等级
    public String country;//教师国籍
    public int sex;//教师性别 0 男生 1 女生
    public String introduction;//教师简介
}
