package cn.norlelin.hondamaster.bean;

/**
 * Purchase notice: HTML text, the URL shown as a QR code and a promotion flag (1 offers a coupon).
 * Field names are the JSON keys.
 */
public class ReadingDataBean {
    private String text;
    private String url;
    /**
     * Stays 0, so no coupon, when the JSON has no promotion key.
     */
    private int promotion;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public int getPromotion() {
        return promotion;
    }
}
