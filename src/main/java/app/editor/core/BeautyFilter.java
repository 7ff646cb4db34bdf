/*
 * Applies skin smoothing and then whitening to a bitmap in place through PhotoProcessing, first
 * making a mutable ARGB_8888 copy when the input cannot be written.
 */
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
        // 磨皮美白就地修改像素，解码得到的图片不可修改时先复制一份
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Smoothing runs before whitening, and both write into the same bitmap, which is also the
        // object returned.
        PhotoProcessing.handleSmooth(bitmap, smoothLevel);
        PhotoProcessing.handleWhiteSkin(bitmap, whiteLevel);
        return bitmap;
    }
}
