/*
 * Holds a course's age, name and background, plus a list of introduction sections that starts
 * empty.
 */
package com.calbenor.model;

import java.util.ArrayList;
import java.util.List;

public class CourseIntroduceInfo {
    public String age;
    public String courseName;
    public String background;//背景
    public List<CourseIntroduceItemInfo> introduceList = new ArrayList<CourseIntroduceItemInfo>();
}
