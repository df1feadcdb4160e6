/*
 * Holds an order number, a URL and three price figures as public fields, with matching getters and
 * setters that do no validation.
 */
package cn.norlelin.hondamaster.bean;

public class OrderCreateDataBean {
     /**
      * Prices are primitive doubles that default to 0.0, and nothing here ties price, orig_price
      * and discount together; each is stored exactly as set.
      */
     public double discount;
     public String order_no;
     public double orig_price;
     public double price;
     public String url;

    public double getDiscount() {
        return discount;
    }

    public String getOrder_no() {
        return order_no;
    }

    public double getOrig_price() {
        return orig_price;
    }

    public double getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrig_price(double orig_price) {
        this.orig_price = orig_price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
