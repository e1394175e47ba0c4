/*
 * Holds a courseware item: picture, video and audio URLs, a name, and an instruction text, all
 * behind getters and setters. It implements Serializable but declares no serialVersionUID, so Java
 * derives one from the class's structure.
 */
package com.calbenor.model;

import java.io.Serializable;

public class CourseWareInfo implements Serializable {
    private String pictureUrl;

    private String videoUrl;

    private String ideoName;

    private String audioUrl;

    private String instruction;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getIdeoName() {
        return ideoName;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setIdeoName(String ideoName) {
        this.ideoName = ideoName;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * The parameter is named description, but the value is stored in instruction and read back
     * through getInstruction.
     */
    public void setInstruction(String description) {
        this.instruction = description;
    }
}
