/*
 * Holds one LitePal-mapped row per filter: its name, its index and how many times it was used. The
 * setters fill a row before it is saved and the getters read stored rows back, while LitePal
 * assigns the id.
 */
package com.melladex.imageeditor.modules.filter;

import org.litepal.crud.LitePalSupport;

/**
 * 滤镜使用次数表（LitePal），FilterPanel 据此列出最常用的滤镜
 */
public class FilterTable extends LitePalSupport {
    private long id;
    private String filterName;
    private int filterIndex;
    /**
     * Use count; the shown code only stores and returns it, so raising it for each use is up to
     * the caller.
     */
    private int filterCount;

    public long getId() {
        return id;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public int getFilterCount() {
        return filterCount;
    }

    public void setFilterCount(int filterCount) {
        this.filterCount = filterCount;
    }
}
