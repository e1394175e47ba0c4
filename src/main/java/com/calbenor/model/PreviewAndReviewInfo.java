/*
 * Flat record that ties a course, book, lesson and order to a teach time, status, unit name and
 * media status.
 */
package com.calbenor.model;

/**
 * 预复习信息
 */

public class PreviewAndReviewInfo {
    public int courseId;
    public int bookId;
    public String bookName;
    public String bookCoverUrl;
    public int lessonId;
    public String lessonName;
    public int orderId;
    public int orderType;
    public long teachTime;
    public int status;
    public String unitName;
    public int mediaStatus;
}
