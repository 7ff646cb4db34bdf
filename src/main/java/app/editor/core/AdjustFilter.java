/*
 * Delegates to the GPU helper, passing the stored adjustment type and intensity straight through
 * with the input bitmap and returning whatever the helper produces.
 */
package app.editor.core;

import android.graphics.Bitmap;

import app.imageutil.GpuFilterHelper;

/**
 * 调节滤镜
 */
public class AdjustFilter implements ImageFilter {

    public int type;
    public int intensity;

    public AdjustFilter(int type,int intensity){
        this.type = type;
        this.intensity = intensity;
    }
    /**
     * 处理image
     * @param bitMap 原始图片
     */
    @Override
    public Bitmap process(Bitmap bitMap) {
        return GpuFilterHelper.applyFilter(bitMap, type, intensity);
    }
}
