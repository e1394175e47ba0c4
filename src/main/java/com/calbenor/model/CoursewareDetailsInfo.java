package com.calbenor.model;

/**
 * Courseware detail; the url is interpreted according to linkType.
 */
public class CoursewareDetailsInfo {
    public int coursewareId;//课件id
    public String coursewareName;//名称
    public String coursewareType;//类型
    public String coursewareLogo;//logo
    public String instructions;//描述
    public String collection;//收录
    public String introduce;//简介
    public String url;//链接
    /**
     * 1 means a third-party link, 0 means an in-house course link.
     */
    public int linkType;//链接类型 1--第三方链接 0--培优课程链接
}
