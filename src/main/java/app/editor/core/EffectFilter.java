/*
 * Wraps a filter from app.filter and runs its filterBitmap. The input is passed through unchanged
 * when no filter is set or the filter's index is 0.
 */
package app.editor.core;

import android.graphics.Bitmap;

/**
 * 滤镜效果
 */
public class EffectFilter implements ImageFilter {

    public app.filter.ImageFilter filter;

    public EffectFilter(app.filter.ImageFilter filter) {
        this.filter = filter;
    }

    /**
     * 处理image
     *
     * @param original original image
     * @return 未设置滤镜或滤镜序号为0时返回原图
     */
    @Override
    public Bitmap process(Bitmap original) {
        if (this.filter == null) {
            return original;
        }
        if (this.filter.getFilterIndex() == 0) {
            return original;
        } else {
            return this.filter.filterBitmap(original);
        }
    }

}
