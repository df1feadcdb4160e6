package cn.norlelin.hondamaster.bean;

/**
 * Common envelope of the server's JSON answers: code 0 means success, data holds the payload and
 * message the text to show otherwise. Field names are the JSON keys.
 */
public class ResultBean<T> {
    /**
     * Stays 0 when the JSON has no code key, which reads as success.
     */
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
