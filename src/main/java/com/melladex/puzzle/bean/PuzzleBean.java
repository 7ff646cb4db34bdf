/*
 * Mutable state for one image in a long-image stitch. It holds the source and original paths, the
 * decoded and output sizes, the border settings, the kept vertical range with pixel offsets, the
 * display and image rectangles with their original companions, several flags and an optional
 * decoded bitmap. Only two members have logic. getCacheBitmap prefers the held bitmap and falls
 * back to decoding imagePath. clear resets the crop-related state before the image is replaced.
 */
package com.melladex.puzzle.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 长图拼接中的一张图：图片路径与尺寸、输出尺寸、边框，以及裁剪接缝后的显示区域。
 * topPosition/bottomPosition 为保留部分的上下边界（0~1），offset 为显示区域被裁掉的像素。
 */
public class PuzzleBean {
    private String imagePath;
    /**
     * Kept apart from imagePath; clear leaves both paths untouched.
     */
    private String originalPath;
    private int bitmapWidth;
    private int bitmapHeight;
    private int outputWidth;
    private int outputHeight;
    private int borderWidth;
    /**
     * Defaults to white until a colour is set.
     */
    private int borderColor = Color.WHITE;
    private float topPosition;
    /**
     * Defaults to 1, so a new bean with topPosition 0 keeps the full height. clear restores this
     * same state.
     */
    private float bottomPosition = 1;
    private float topOffset;
    private float bottomOffset;
    private float leftOffset;
    private float rightOffset;
    /**
     * showRect and imageRect each have an original companion field, and clear sets all four to
     * null.
     */
    private RectF showRect;
    private RectF originalShowRect;
    private Rect imageRect;
    private Rect originalImageRect;
    /**
     * clear resets cliped together with the positions and offsets. bigPicture, imageChange and
     * selected are not reset.
     */
    private boolean cliped;
    private boolean bigPicture;
    private boolean imageChange;
    private boolean selected;
    /**
     * Optional cached decode. When it is null or recycled, getCacheBitmap decodes from imagePath
     * instead.
     */
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public float getTopPosition() {
        return topPosition;
    }

    public void setTopPosition(float topPosition) {
        this.topPosition = topPosition;
    }

    public float getBottomPosition() {
        return bottomPosition;
    }

    public void setBottomPosition(float bottomPosition) {
        this.bottomPosition = bottomPosition;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    public float getBottomOffset() {
        return bottomOffset;
    }

    public void setBottomOffset(float bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public float getLeftOffset() {
        return leftOffset;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public float getRightOffset() {
        return rightOffset;
    }

    public void setRightOffset(float rightOffset) {
        this.rightOffset = rightOffset;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public void setShowRect(RectF showRect) {
        this.showRect = showRect;
    }

    public RectF getOriginalShowRect() {
        return originalShowRect;
    }

    public void setOriginalShowRect(RectF originalShowRect) {
        this.originalShowRect = originalShowRect;
    }

    public Rect getImageRect() {
        return imageRect;
    }

    public void setImageRect(Rect imageRect) {
        this.imageRect = imageRect;
    }

    public Rect getOriginalImageRect() {
        return originalImageRect;
    }

    public void setOriginalImageRect(Rect originalImageRect) {
        this.originalImageRect = originalImageRect;
    }

    public boolean isCliped() {
        return cliped;
    }

    public void setCliped(boolean cliped) {
        this.cliped = cliped;
    }

    public boolean isBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(boolean bigPicture) {
        this.bigPicture = bigPicture;
    }

    public boolean isImageChange() {
        return imageChange;
    }

    public void setImageChange(boolean imageChange) {
        this.imageChange = imageChange;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Once a bitmap is set, getCacheBitmap skips file decoding until that bitmap is recycled,
        // replaced or cleared.
        this.bitmap = bitmap;
    }

    /**
     * 已解码的图片，否则按路径解码
     */
    public Bitmap getCacheBitmap() {
        // A recycled bitmap can no longer be drawn, so it is treated like a missing one.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        // The fresh decode is returned but not stored in bitmap, so every call in this state
        // decodes the file again. BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(imagePath);
    }

    /**
     * 换图前恢复初始状态：不裁剪，无偏移
     */
    public void clear() {
        // Only crop and display state is reset. Paths, sizes, border settings and the bigPicture,
        // imageChange and selected flags are kept.
        topPosition = 0;
        bottomPosition = 1;
        topOffset = 0;
        bottomOffset = 0;
        leftOffset = 0;
        rightOffset = 0;
        showRect = null;
        originalShowRect = null;
        imageRect = null;
        originalImageRect = null;
        cliped = false;
        // The bitmap reference is dropped, so the next getCacheBitmap reads from imagePath, which
        // the caller can point at the new image.
        bitmap = null;
    }
}
