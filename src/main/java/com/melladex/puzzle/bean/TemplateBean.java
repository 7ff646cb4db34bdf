/*
 * Template list entry with an id, a title, a preview path and a size.
 */
package com.melladex.puzzle.bean;

/**
 * 模板列表项
 */
public class TemplateBean implements Resource {
    private int id;
    private String title;
    private String previewPath;
    private int width;
    private int height;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Always returns 0, so isNormal is true for every TemplateBean.
     */
    @Override
    public int getType() {
        return 0;
    }

    /**
     * Holds no bitmaps or other releasable objects, so there is nothing to free.
     */
    @Override
    public void release() {
    }
}
