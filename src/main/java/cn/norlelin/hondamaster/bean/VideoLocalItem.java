/*
 * Mutable holder describing one local video: name, file path, size, a BigDecimal duration and an
 * icon Drawable, each with a plain getter and setter.
 */
package cn.norlelin.hondamaster.bean;

import android.graphics.drawable.Drawable;

import java.math.BigDecimal;

public class VideoLocalItem {
    private BigDecimal videoDuration;
    /**
     * The Drawable reference itself is stored, so the getter returns the same object that was set,
     * and a change to that object shows wherever it is held.
     */
    private Drawable videoIcon;
    private String videoName;
    private String videoPath;
    /**
     * Boxed Long, so it reads as null until set.
     */
    private Long videoSize;


    public BigDecimal getVideoDuration() {
        return this.videoDuration;
    }

    public Drawable getVideoIcon() {
        return this.videoIcon;
    }

    public String getVideoName() {
        return this.videoName;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public Long getVideoSize() {
        return this.videoSize;
    }

    
    public void setVideoDuration(BigDecimal videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoIcon(Drawable videoIcon) {
        this.videoIcon = videoIcon;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoSize(Long videoSize) {
        this.videoSize = videoSize;
    }
}
