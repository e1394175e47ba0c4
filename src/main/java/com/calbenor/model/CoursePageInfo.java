/*
 * Holds the data for a course page: a SingleCourseInfo, a time set, a state, a sub-state and an
 * administrator name. Every field is private and is read and written through plain accessors that
 * do no checks.
 */
package com.calbenor.model;

public class CoursePageInfo {

    private SingleCourseInfo courseInfo;

    private String timeSet;

    private int state;

    private int subState = 0; //0--老带新预约 1--老带新进入教室

    private String admName; //管理老师

    /**
     * The constructor creates an empty SingleCourseInfo, so getCourseInfo is non-null unless
     * setCourseInfo is passed null. subState starts at 0.
     */
    public CoursePageInfo(){
        courseInfo = new SingleCourseInfo();
        subState = 0;
    }

    public String getTimeSet() {
        return timeSet;
    }

    public void setTimeSet(String timeSet) {
        this.timeSet = timeSet;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public SingleCourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(SingleCourseInfo courseInfo) {
        // Stores the caller's object by reference, so later changes to it show through
        // getCourseInfo.
        this.courseInfo = courseInfo;
    }

    public int getSubState() {
        return subState;
    }

    public void setSubState(int subState) {
        this.subState = subState;
    }

    public String getAdmName() {
        return admName;
    }

    public void setAdmName(String admName) {
        this.admName = admName;
    }
}
