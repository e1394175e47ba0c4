/*
 * Integer codes for course states in two separate sets: STATE_* runs 1 to 4 and COURSE_STATE_*
 * runs 1 to 11. Their numbers overlap, so a value has meaning only together with the set it came
 * from; for example, 2 is both STATE_WAIT_START and COURSE_STATE_IN_CLASS.
 */
package com.calbenor.constants;

public class ConstantsCourse {
    public static final int STATE_COMPLETE = 1;//课程完结
    public static final int STATE_WAIT_START = 2;//等待开课
    public static final int STATE_CANCEL = 3;//取消课程
    public static final int STATE_WAIT_COMMENT = 4;//等待学生评论
    public static final int COURSE_STATE_WAIT_BEGIN = 1;//等待开课
    public static final int COURSE_STATE_IN_CLASS = 2;//上课中
    public static final int COURSE_STATE_NO_COMMENT = 3;//无评论
    public static final int COURSE_STATE_STUDENTS_COMMENT = 4;//学生已评论
    public static final int COURSE_STATE_TEACHER_COMMENT = 5;//教师已评论
    public static final int COURSE_STATE_COMPLETE_COMMENT= 6;//已完结
    public static final int COURSE_STATE_LEAVE= 7;//停课
    public static final int COURSE_STATE_CANCEL= 8;//退学
    public static final int COURSE_STATE_REPORT= 9;//学习报告
    public static final int COURSE_STATE_RETURN_VISIT= 10;//回访
    public static final int COURSE_STATE_MEDAL= 11;//荣誉勋章
}
