/*
 * Plain holder for save settings: the output format, a quality value and target width and height.
 * Nothing is checked here; the format starts as null and the numbers start at 0 until set.
 */
package com.xinlan.imageeditlibrary.dragon;

/**
 * 图片保存参数：格式、质量（0~100）、输出宽高
 */
public class BitmapCompressBean {
    private BitmapCompressTypeBean bitmapCompressTypeBean;
    private int quality;
    private int width;
    private int height;

    public BitmapCompressTypeBean getBitmapCompressTypeBean() {
        return bitmapCompressTypeBean;
    }

    public void setBitmapCompressTypeBean(BitmapCompressTypeBean bitmapCompressTypeBean) {
        this.bitmapCompressTypeBean = bitmapCompressTypeBean;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
