/*
 * Plain mutable holder for one image entry's name, numeric type, URL and a size value, with
 * getters and setters and no checks.
 */
package cn.norlelin.hondamaster.bean;

public class ImageOnlineItem {
     private String image_name;
     /**
      * Type and size are boxed, so an unset value reads as null and must be checked before
      * unboxing.
      */
     private Integer image_type;
     private String image_url;
     private Long video_size;


    public String getImage_name() {
        return image_name;
    }


    public Integer getImage_type() {
        return image_type;
    }

    public String getImage_url() {
        return image_url;
    }

    public Long getVideo_size() {
        return video_size;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setImage_type(Integer image_type) {
        this.image_type = image_type;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setVideo_size(Long video_size) {
        this.video_size = video_size;
    }
}
