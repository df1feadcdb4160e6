/*
 * Mutable holder for one remote video entry: name, icon URL, video URL, size and a BigDecimal
 * duration, each with a plain getter and setter.
 */
package cn.norlelin.hondamaster.bean;

import java.math.BigDecimal;

public class VideoOnlineItem {

    private String icon_url;
    private String video_name;

    /**
     * Duration is a BigDecimal and size a boxed Long, so both are null until set; BigDecimal keeps
     * fractional durations exact, unlike a double.
     */
    private BigDecimal video_duration;
    private Long video_size;
    private String video_url;


    public String getIcon_url() {
        return icon_url;
    }

    public BigDecimal getVideo_duration() {
        return video_duration;
    }

    public String getVideo_name() {
        return video_name;
    }

    public Long getVideo_size() {
        return video_size;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setVideo_duration(BigDecimal video_duration) {
        this.video_duration = video_duration;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public void setVideo_size(Long video_size) {
        this.video_size = video_size;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
