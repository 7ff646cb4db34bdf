/*
 * Response model exposing a single address string through getAddress.
 */
package com.melladex.puzzle.bean;

public class ShareBean {
    private String address;

    public String getAddress() {
        return address;
    }
}
