/*
 * Read-only lesson record that holds an id and a name.
 */
package com.calbenor.model;

/**
 * 历史课程中的一节课
 */
public class LessonInfo {

    private int lessonId;
    private String lessonName;

    public int getLessonId() {
        return lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }
}
