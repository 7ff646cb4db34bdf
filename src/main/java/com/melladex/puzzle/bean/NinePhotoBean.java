/*
 * Pairs a bitmap with its RectF position through two public fields.
 */
package com.melladex.puzzle.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * 九宫格中的一块及其位置
 */
public class NinePhotoBean {
    public Bitmap mBitmap;
    public RectF mRectF;
}
