/*
 * Holds the data for adjusting one class: its id, date, state and resId, plus a list of time
 * slots. Each slot holds one timeSet string.
 */
package com.calbenor.model;

import java.util.ArrayList;
import java.util.List;

public class AdjustCourseInfo {
    public int classId;
    public String classDate;
    /**
     * Starts as an empty list, so it is never null unless reassigned.
     */
    public List<singleCpurseInfo> timeList = new ArrayList<singleCpurseInfo>();
    public int state;
    public int resId;

    public class singleCpurseInfo {
        public String timeSet;
    }
}
