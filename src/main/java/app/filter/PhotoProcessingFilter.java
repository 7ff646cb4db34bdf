/*
 * Local filter that hands the bitmap and filter index to PhotoProcessing.filterPhoto.
 */
package app.filter;

import android.graphics.Bitmap;

import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

/**
 * Desc: 本地滤镜  本地滤镜又叫照片(photo)处理
 */
public class PhotoProcessingFilter extends BaseFilter{

    public PhotoProcessingFilter(String filterName, int filterIndex) {
        super(filterName, filterIndex);
        type = 0;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        // Index 0 returns the very same source bitmap instead of a processed copy.
        if (filterIndex == 0) {
            return source;
        }
        return PhotoProcessing.filterPhoto(source, filterIndex);
    }
}
