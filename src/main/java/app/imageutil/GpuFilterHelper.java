/*
 * Applies one GPUImage adjustment to a bitmap and returns a new filtered bitmap. Type 1 to 4
 * selects brightness, saturation, contrast or sharpen. The filter is built first, AdjustSupport
 * maps the percentage onto it, and GPUImage then renders it against the source.
 */
package app.imageutil;

import android.graphics.Bitmap;

import com.melladex.puzzle.base.BaseApplication;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class GpuFilterHelper {

    public static Bitmap applyFilter(Bitmap source, int type, int percentage){
        GPUImageFilter filter = null;
        // Any other type leaves filter null before it reaches AdjustSupport and setFilter.
        switch (type){
            case 1:
                filter = new GPUImageBrightnessFilter();
                break;
            case 2:
                filter = new GPUImageSaturationFilter();
                break;
            case 3:
                filter = new GPUImageContrastFilter();
                break;
            case 4:
                filter = new GPUImageSharpenFilter();
                break;
        }
        //process image
        GPUImage image = new GPUImage(BaseApplication.appContext);
        // CENTER_INSIDE scales the image to fit without cropping.
        image.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        image.setImage(source);
        //adjust - set percentage
        AdjustSupport adjustSupport = new AdjustSupport(filter);
        // AdjustSupport configures the same filter instance that setFilter receives next.
        adjustSupport.setIntensity(percentage);
        image.setFilter(filter);
        // This renders the filter and returns the result as a bitmap; the source passed in is the
        // input image.
        return image.getBitmapWithFilterApplied();
    }
}
