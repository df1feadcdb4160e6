/*
 * Mutable holder pairing an image's display name with its file path; the getters return whatever
 * the setters stored, or null until they are set.
 */
package cn.norlelin.hondamaster.bean;

/**
 * Holds an image file found on the device.
 */
public class ImageLocalItem {
    private String imageName;
    private String imagePath;


    public String getImageName() {
        return this.imageName;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
