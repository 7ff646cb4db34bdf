/*
 * Immutable description of one output format: a display label, the Bitmap compress format and a
 * file suffix that includes its dot.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Bitmap;

/**
 * 图片保存格式：显示名、压缩格式、文件后缀（带点）
 */
public class BitmapCompressTypeBean {
    private final String type;
    private final Bitmap.CompressFormat format;
    private final String suffix;

    public BitmapCompressTypeBean(String type, Bitmap.CompressFormat format, String suffix) {
        this.type = type;
        this.format = format;
        this.suffix = suffix;
    }

    public String getType() {
        return type;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public String getSuffix() {
        return suffix;
    }
}
