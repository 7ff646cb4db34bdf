/*
 * Generic response wrapper with a typed payload. Because an int field defaults to 0, a response
 * without code also counts as success in isSuccess.
 */
package com.melladex.puzzle.bean;

/**
 * 通用响应：code 为 0 表示成功
 */
public class JsonBean<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "JsonBean{code=" + code + ", data=" + data + "}";
    }
}
