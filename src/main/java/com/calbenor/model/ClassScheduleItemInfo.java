/*
 * Describes one scheduled class: its ids, time, counts, state, and teacher details. Every string
 * field defaults to an empty string rather than null.
 */
package com.calbenor.model;

public class ClassScheduleItemInfo {
    public int classId;
    public long classtime;
    public int orderType;
    public int classCount;
    public int courseId;
    public int editType;
    public int state;
    public String courseType = "";
    public String period = "";
    public String haveTime = "";
    public String startTime = "";
    public String teacherName = "";
    public int teacherId;
    public String avatar = "";
}
