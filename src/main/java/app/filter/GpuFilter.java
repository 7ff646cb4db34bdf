/*
 * GPU-backed filter that applies a stored GPUImageFilter to a bitmap. Each filterBitmap call sets
 * up a fresh GPUImage from the application context. It applies the current intensity when
 * AdjustSupport reports the filter as adjustable, then returns the rendered result.
 */
package app.filter;

import android.graphics.Bitmap;

import app.imageutil.AdjustSupport;

import com.melladex.puzzle.base.BaseApplication;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Desc: Gpu滤镜
 */
public class GpuFilter extends BaseFilter{

    public GPUImageFilter config;

    public GpuFilter(String filterName, int filterIndex, GPUImageFilter config) {
        super(filterName, filterIndex);
        this.config = config;
        // Marks this as the GPU kind, matching the type code documented on BaseFilter.
        type = 1;
    }

    public GPUImageFilter getConfig() {
        return config;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        GPUImage gpuImage = new GPUImage(BaseApplication.appContext);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImage.setImage(source);
        AdjustSupport adjustSupport = new AdjustSupport(config);
        // Intensity goes through AdjustSupport only when it reports support; otherwise config is
        // applied as it stands.
        if (adjustSupport.isSupported()) {
            adjustSupport.setIntensity(intensity);
        }
        gpuImage.setFilter(config);
        return gpuImage.getBitmapWithFilterApplied();
    }

}
