/*
 * Mutable holder for nine values describing one app entry (name, description, size, download and
 * icon URLs, package name, a prompt string, and a version code and name). Each value has a plain
 * getter and setter with no checks or derived values.
 */
package cn.norlelin.hondamaster.bean;

public class AppOnlineItem {
     private String app_desc;
     private String app_name;
     /**
      * Size and version code are boxed, so until a setter runs they read back as null rather than
      * 0, and unboxing them unset throws NullPointerException.
      */
     private Long app_size;
     private String app_url;
     private String icon_url;
     private String package_name;
     private String prompt;
     private Integer version_code;
     private String version_name;


    public String getApp_desc() {
        return app_desc;
    }

    public String getApp_name() {
        return app_name;
    }

    public Long getApp_size() {
        return app_size;
    }

    public String getApp_url() {
        return app_url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPrompt() {
        return prompt;
    }

    public Integer getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setApp_desc(String app_desc) {
        this.app_desc = app_desc;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_size(Long app_size) {
        this.app_size = app_size;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setVersion_code(Integer version_code) {
        this.version_code = version_code;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
