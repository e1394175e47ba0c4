/*
 * One introduction section with a title, type, content and expand flag.
 */
package com.calbenor.model;

public class CourseIntroduceItemInfo {
    public String title;
    public int type;
    public int isOpen = 0;//0--收起 1--展开
    public String content;
}
