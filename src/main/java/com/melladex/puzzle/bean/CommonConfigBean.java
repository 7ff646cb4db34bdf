/*
 * Response model for a single config value. data stays null when the response omits it, so check
 * it before calling getVal.
 */
package com.melladex.puzzle.bean;

/**
 * 配置项响应，ret 为 "0" 表示成功，data.val 为配置值
 */
public class CommonConfigBean {
    private String ret;
    private DataBean data;

    public String getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String val;

        public String getVal() {
            return val;
        }
    }
}
