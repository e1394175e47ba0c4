/*
 * Tracks one recorded voice file for a class and its upload. It holds the file's id and URL, class
 * and lesson details, and duration, plus upload and processing progress. isUpload records whether
 * the file was uploaded. progressState and progressValue describe the current stage, and partIndex
 * numbers each upload attempt. Every field is private behind getters and setters that store any
 * value without checks, so callers must keep these codes consistent with each other.
 */
package com.calbenor.model;

public class VoiceInfo {
    private int id;
    private String url;
    private int classId;
    private int isUpload; // 0--没上传 1--已上传
    private int classType; // 0--一对一 1--投递课
    /**
     * Stored as a long, unlike lessonNum, which is text.
     */
    private long lessonTime;

    private String studnetName;
    private String lessonName;
    private String lessonNum;
    /**
     * Kept as text rather than a number, so callers format and parse it themselves.
     */
    private String progressValue; //进度值

    private int progressState;//0--正在上传语音文件 1--正在处理语音文件 2--成功 3--失败
    private int voiceTime; // 语音文件时长
    /**
     * A new object holds 0 here until setPartIndex is called, which falls outside the count that
     * starts at 1.
     */
    private int partIndex; // 上传录音文件的时候，这是第几次上传，从1开始
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public int getIsUpload() {
        return isUpload;
    }
    public void setIsUpload(int isUpload) {
        // Accepts any int, not only the 0 and 1 documented on the field.
        this.isUpload = isUpload;
    }

    public int getClassId() {
        return classId;
    }
    public void setClassId(int classId) {
        this.classId = classId;
    }
    public int getClassType() {
        return classType;
    }
    public void setClassType(int classType) {
        this.classType = classType;
    }
    public String getStudnetName() {
        return studnetName;
    }
    public void setStudnetName(String studnetName) {
        this.studnetName = studnetName;
    }
    public String getLessonName() {
        return lessonName;
    }
    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }
    public long getLessonTime() {
        return lessonTime;
    }

    public void setLessonTime(long lessonTime) {
        this.lessonTime = lessonTime;
    }

    public String getLessonNum() {
        return lessonNum;
    }
    public void setLessonNum(String lessonNum) {
        this.lessonNum = lessonNum;
    }

    public int getProgressState() {
        return progressState;
    }
    public void setProgressState(int progressState) {
        // Accepts any int; nothing limits the value to the four documented states.
        this.progressState = progressState;
    }
    public String getProgressValue() {
        return progressValue;
    }
    public void setProgressValue(String progressValue) {
        this.progressValue = progressValue;
    }

    public int getVoiceTime() {
        return voiceTime;
    }
    public void setVoiceTime(int voiceTime) {
        // Stored as a plain int with no unit conversion or check.
        this.voiceTime = voiceTime;
    }

    public int getPartIndex() {
        return partIndex;
    }

    public void setPartIndex(int partIndex) {
        // Callers must set 1 for the first upload and raise the value themselves for each later
        // one.
        this.partIndex = partIndex;
    }
}
