package app.editor.core;

import android.graphics.Bitmap;

import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

/**
 * 磨皮美白
 */
public class BeautyFilter implements ImageFilter {

    public int smoothLevel;
    public int whiteLevel;

    public BeautyFilter(int smoothLevel, int whiteLevel) {
        this.smoothLevel = smoothLevel;
        this.whiteLevel = whiteLevel;
    }

    /**
     * 处理image
     *
     * @param bitmap original image, 处理过程中不做回收图片的操作
     */
    @Override
    public Bitmap process(Bitmap bitmap) {
        PhotoProcessing.handleSmooth(bitmap, smoothLevel);
        PhotoProcessing.handleWhiteSkin(bitmap, whiteLevel);
        return bitmap;
    }
}
