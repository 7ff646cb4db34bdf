/*
 * Builds the editing and compositing model for a template from a TemplateDetailBean. The
 * constructor copies the size, parses locationInfo into ImageInfo slots and parses other into a
 * ReservedBean. It falls back to an empty list and a default bean, so neither is ever null. The
 * background is handled in two steps: setImageLocalPath records the local file, then
 * updateImageLocalBitmap decodes it. release recycles the background and clears every slot.
 */
package com.melladex.puzzle.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melladex.puzzle.utils.GsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 模板编辑与合成用的数据：由模板详情解析出尺寸、背景、图片位与保留字段
 */
public class TemplatePuzzleBean {
    private final int width;
    private final int height;
    private final List<ImageInfo> imageInfos;
    private final ReservedBean reservedBean;
    private final TemplateDetailBean detail;
    //背景图的本地路径
    private String imageLocalPath;
    private Bitmap imageLocalBitmap;

    public TemplatePuzzleBean(TemplateDetailBean detail) {
        this.detail = detail;
        width = detail.getWidth();
        height = detail.getHeight();
        List<ImageInfo> infos = null;
        if (!TextUtils.isEmpty(detail.getLocationInfo())) {
            // Gson returns null for a literal null value, which the next line turns into an empty
            // list. Malformed JSON throws out of the constructor.
            infos = new Gson().fromJson(detail.getLocationInfo(), new TypeToken<List<ImageInfo>>() {
            }.getType());
        }
        imageInfos = infos == null ? new ArrayList<>() : infos;
        ReservedBean reserved = GsonUtils.fromJson(detail.getOther(), ReservedBean.class);
        reservedBean = reserved == null ? new ReservedBean() : reserved;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    /**
     * 同一组图片位，按 LocationInfo 读写
     */
    public List<LocationInfo> getLocationInfos() {
        // Read-only view over the same list, not a copy. Changes to slots made through it show up
        // in getImageInfos, but add and remove throw UnsupportedOperationException.
        return Collections.unmodifiableList(imageInfos);
    }

    public TemplateDetailBean getDetail() {
        return detail;
    }

    public ReservedBean getReservedBean() {
        return reservedBean;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public Bitmap getImageLocalBitmap() {
        return imageLocalBitmap;
    }

    public void updateImageLocalBitmap() {
        // An empty path gives null, and an unreadable file also yields null from BitmapFactory.
        imageLocalBitmap = TextUtils.isEmpty(imageLocalPath) ? null : BitmapFactory.decodeFile(imageLocalPath);
    }

    /**
     * 回收背景、遮罩与用户图片
     */
    public void release() {
        recycle(imageLocalBitmap);
        imageLocalBitmap = null;
        for (ImageInfo info : imageInfos) {
            info.clear();
        }
    }

    private void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
