/*
 * Holds a single image path, with no other state or behaviour.
 */
package com.melladex.puzzle.bean;

public class ImageBean {
    public String path;
}
