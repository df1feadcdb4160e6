/*
 * Holds a result code with a title, summary and app URL, exposed both as public fields and through
 * getters and setters, plus a readable toString.
 */
package cn.norlelin.hondamaster.bean;

public class BaseInfoBean {
    /**
     * The initialisers make a fresh instance report code 0 and empty strings instead of null; only
     * a setter or a direct field write can put null back.
     */
    public Integer code = 0;
    public String title = "";
    public String summary = "";
    public String app_url = "";

    public String getApp_url() {
        return app_url;
    }

    public Integer getCode() {
        return code;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseInfoBean{");
        sb.append("code=").append(this.code);
        sb.append(", title='").append(this.title).append('\'');
        sb.append(", summary='").append(this.summary).append('\'');
        sb.append(", app_url='").append(this.app_url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
