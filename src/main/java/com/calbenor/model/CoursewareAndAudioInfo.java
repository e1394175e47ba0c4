/*
 * Holds one lesson's name with its courseware items and audio entries. Both lists start empty.
 */
package com.calbenor.model;

import java.util.ArrayList;
import java.util.List;

public class CoursewareAndAudioInfo {
    public String lessonName;

    public List<CourseWareInfo> wareList = new ArrayList<CourseWareInfo>();

    public List<AudioInfo> audioList = new ArrayList<AudioInfo>();
}
