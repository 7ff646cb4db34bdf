/*
 * Minimal response model that exposes only the ret status string.
 */
package com.melladex.puzzle.bean;

public class CommonBean {
    private String ret;

    public String getRet() {
        return ret;
    }
}
