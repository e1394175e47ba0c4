/*
 * Serializable course summary whose id and time fields are all strings. It also holds a student
 * name and avatar.
 */
package com.calbenor.model;

import java.io.Serializable;

public class SingleCourseInfo implements Serializable{

    /**
     * Fixed at 1, so serialized forms stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public String courseId;

    public String courseType;

    public String period;

    public String haveTime;

    public String stuName;

    public String avatar;
}
