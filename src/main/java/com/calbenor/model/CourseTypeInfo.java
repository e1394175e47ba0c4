/*
 * Pairs Chinese and English names with a URL, a type code and bgSourceId.
 */
package com.calbenor.model;

/**
 * 课程类型信息
 */

public class CourseTypeInfo {
    public String chName;
    public String enName;
    public String url;
    public int type;
    public int bgSourceId;
}
