package app.filter;

import android.graphics.Bitmap;

/**
 * Desc: 滤镜接口
 */
public interface ImageFilter {

    /**
     * 滤镜
     *
     * @param source 原图
     * @return 效果图
     */
    Bitmap filterBitmap(Bitmap source);


    /**
     * 滤镜下标
     */
    int getFilterIndex();


    /**
     * 滤镜名字
     */
    String getFilterName();


    /**
     * 滤镜类型
     */
    int getType();
}
