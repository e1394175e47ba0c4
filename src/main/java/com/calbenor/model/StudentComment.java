package com.calbenor.model;

/**
 * 学生评语
 */

public class StudentComment {
    /**
     * Rating fields are floats, but participation is a String.
     */
    public String teaAvatar; //教师头像
    public String teaName;//教师姓名
    public String teachNum; //教学编号
    public int classId; //上课的id
    public String classType; //上课的受教年级
    public String teachTime; //上课的日期
    public float patient; //耐心
    public String participation; //主动积极性
    public float communicate; //沟通力
    public float profession; //专业度
    public float punctual; //准时性
    public String behavior; //课堂行为
    public String lessonPoint; //课堂要点
    public String highlight; //课堂亮点
    public String homework; //课后任务
    public String assignment; //课后任务截止日期
    public String feedback; //其它反馈
}
