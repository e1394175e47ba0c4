/*
 * Holds one past course: its id, period, teach time, image URL, media status, and a list of
 * lessons. Every field is private behind getters and setters that do no checks.
 */
package com.calbenor.model;

import java.util.ArrayList;
import java.util.List;

public class HistoryCourseInfo {

    private int courseId;

    private String period;

    private long teachTime;

    private String imageUrl;

    private int mediaStatus;

    /**
     * Starts as an empty list, so getLessonList is non-null unless setLessonList is given null.
     */
    private List<LessonInfo> lessonList = new ArrayList<LessonInfo>();

    public void setMediaStatus(int mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getPeriod() {
        return period;
    }

    public long getTeachTime() {
        return teachTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<LessonInfo> getLessonList() {
        // Returns the stored list itself, so changes made by callers alter this object.
        return lessonList;
    }

    public void setCourseId(int id) {
        this.courseId = id;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setTeachTime(long teachTime) {
        this.teachTime = teachTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLessonList(List<LessonInfo> lessonList) {
        // Keeps the caller's list by reference rather than copying it.
        this.lessonList = lessonList;
    }
}
