/*
 * Serializable template detail. It holds the id, title, sort, size, preview and background image
 * paths, plus the raw locationInfo and other JSON strings that TemplatePuzzleBean parses.
 */
package com.melladex.puzzle.bean;

import java.io.Serializable;

/**
 * 模板详情：locationInfo 为 ImageInfo 数组的 JSON，other 为 ReservedBean 的 JSON
 */
public class TemplateDetailBean implements Serializable {
    private int id;
    private String title;
    /**
     * Filled by Gson but has no getter in this class.
     */
    private int sort;
    private int width;
    private int height;
    private String previewPath;
    private String imagePath;
    /**
     * Kept as a raw string. Each TemplatePuzzleBean built from this detail parses it again into
     * its own ImageInfo objects.
     */
    private String locationInfo;
    private String other;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public String getOther() {
        return other;
    }
}
