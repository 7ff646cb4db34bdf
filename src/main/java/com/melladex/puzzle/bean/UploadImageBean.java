/*
 * Upload response with a numeric code and a data string.
 */
package com.melladex.puzzle.bean;

/**
 * 上传结果：data 为文件地址
 */
public class UploadImageBean {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
