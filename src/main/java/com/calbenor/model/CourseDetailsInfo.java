package com.calbenor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Course detail for one order; both lists start empty, and newMedal is created in the constructor.
 */
public class CourseDetailsInfo {
    public int orderId;//订单id
    public long orderTime;	//下单时间
    public int orderType;//课程类型 0--一对一 1--体验 2--1v4 3--投递评测课
    public String teaAvatar;//教师头像
    public String teaName;//教师姓名
    public String courseName;//课程名称
    public int totalClasses;//总课时
    public int finishedClass;//上课天数
    public long expTime;//总上课时长
    public MedalInfo newMedal;//刚获取的勋章
    public String showdate;//课程上课是否开始的说明
    public int editType;
    public String nextTime;
    public List<TimeInfo> timeList = new ArrayList<CourseDetailsInfo.TimeInfo>();//上课时间例表
    public List<ClassInfo> classList = new ArrayList<CourseDetailsInfo.ClassInfo>();//单课时信息列表
    public int classId;
    public class TimeInfo {
        public String timeValue;
    }
    public class ClassInfo {
        public String title;  //标题
        public long classtime; //上课时间
        public String time;	//时间
        public String date;	//上课日期
        /**
         * 0 means finished, 1 pending, 2 trial and 3 cancelled, following the note on this field.
         */
        public int state;  //状态：0--已上完 1--待上课 2--试听课程  3--已取消
        public String content;  //内容描述
        public String score;	//评定
        /**
         * UI expand state, starting collapsed.
         */
        public boolean isOpen = false;
        public int targetId;
        public int courseId;
        public int classCount;//课时的编号
    }
    public CourseDetailsInfo(){
        newMedal = new MedalInfo();
    }
}
