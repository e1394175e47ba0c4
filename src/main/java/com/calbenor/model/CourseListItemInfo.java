/*
 * One course-list row with the order, class type, next time, status, teacher, and class counts.
 */
package com.calbenor.model;

public class CourseListItemInfo {
    public int orderId;
    public String classType;
    public String nextTime;
    public int status;

    public String teacherName;
    public String teacherId;
    public String avatar;
    public int haveClasses;
    public int totalClasses;
}
