/*
 * Wraps one audio URL, used as an element of CoursewareAndAudioInfo's audio list.
 */
package com.calbenor.model;

public class AudioInfo {
    public String audioUrl;
}
