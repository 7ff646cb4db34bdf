/*
 * List item contract in which isNormal is true only for type 0.
 */
package com.melladex.puzzle.bean;

/**
 * 列表资源：0 普通模板，1 广告
 */
public interface Resource {
    int getType();

    void release();

    default boolean isNormal() {
        return getType() == 0;
    }
}
