package app.editor.core;

import android.graphics.Bitmap;

import app.imageutil.GpuFilterHelper;

/**
 * 调节滤镜
 */
public class AdjustFilter implements ImageFilter {

    public int brightness;
    public int contrast;

    public AdjustFilter(int brightness,int contrast){
        this.brightness = brightness;
        this.contrast = contrast;
    }
    /**
     * 处理image
     * @param bitMap 原始图片
     */
    @Override
    public Bitmap process(Bitmap bitMap) {
        // Whether the input is reused or recycled is left to GpuFilterHelper; this class does
        // neither.
        return GpuFilterHelper.applyFilter(bitMap, brightness, contrast);
    }
}
