/*
 * One schedule task with its ids, edit and schedule types, status, mark, title, description and
 * resource link.
 */
package com.calbenor.model;

public class CourseTasksInfo {
    public int schId;
    public int couWareId;
    public int editType;
    public int schType;
    public String schMark;
    public int schStatus;
    public String title;
    public String description;
    public String resLink;
}
