package com.calbenor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Classroom summary with scores, medals and chart series; every list starts empty rather than
 * null.
 */
public class ClassRoomInfo {
    public int orderId;//订单id
    public long orderTime;	//下单时间
    public String teaAvatar;//教师头像
    public String teaName;//教师姓名
    public String courseName;//课程名称
    public int totalClasses;//总课时数
    public int finishedClass;//已完成课时
    public long expTime;//体验时间
    public float allScore;//总分
    public float diligenceAverage;//勤奋平均分
    public float readScore;//读写平均分
    public float speakScore;//口语平均分
    public float scoreAverage;//成绩平均分
    public MedalInfo newMedal;//刚获取的勋章
    public List<MedalInfo> medalList = new ArrayList<MedalInfo>();//获取勋章总数
    public List<ChartInfo> progressList = new ArrayList<ChartInfo>();//课程进度列表
    public List<ChartInfo> diligenceList = new ArrayList<ChartInfo>();//勤奋列表
    public List<ChartInfo> scoreList = new ArrayList<ChartInfo>();//成绩列表

    public ClassRoomInfo(){
        // Pre-created so that reading newMedal fields never needs a null check unless the field is
        // replaced.
        newMedal = new MedalInfo();
    }
}
