/*
 * Groups one time set with the class items and tasks under it. Both lists start empty rather than
 * null.
 */
package com.calbenor.model;

import java.util.ArrayList;
import java.util.List;

public class ClassScheduleInfo {
    public String timeSet;
    public List<ClassScheduleItemInfo> courseList = new ArrayList<ClassScheduleItemInfo>();
    public List<CourseTasksInfo> scheduleList = new ArrayList<CourseTasksInfo>();
}
