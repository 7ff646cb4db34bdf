/*
 * Maps a 0 to 100 slider percent onto the parameter of whichever GPUImage filter it wraps.
 * isSupported and setIntensity test the same filter classes, so a filter reports support exactly
 * when setIntensity has a branch for it. Each branch calls that filter's own setter with a value
 * from range, a linear interpolation between the branch's two end values. Nothing is stored
 * besides the filter, so each setIntensity call sets the parameter outright instead of adding to
 * the previous value.
 */
package app.imageutil;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * 滤镜强度调节：把 0~100 的进度换算成滤镜自己的参数。50 为中间值，如亮度 -1~1 的 0、
 * 对比度 0~2 的 1、锐化 -4~4 的 0。没有可调参数的滤镜 isSupported() 为 false，setIntensity 不做任何事。
 */
public class AdjustSupport {

    /**
     * Read afresh on each call, so reassigning it changes what isSupported and setIntensity act
     * on.
     */
    public GPUImageFilter filter;

    /**
     * A null filter matches no instanceof test, so isSupported returns false and setIntensity does
     * nothing.
     */
    public AdjustSupport(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Lists the same eighteen classes as the setIntensity chain. A class added to one list must be
     * added to the other, or a filter would report support that setIntensity cannot apply.
     */
    public boolean isSupported() {
        return filter instanceof GPUImageBrightnessFilter
                || filter instanceof GPUImageContrastFilter
                || filter instanceof GPUImageSaturationFilter
                || filter instanceof GPUImageSharpenFilter
                || filter instanceof GPUImageExposureFilter
                || filter instanceof GPUImageGammaFilter
                || filter instanceof GPUImageHueFilter
                || filter instanceof GPUImagePixelationFilter
                || filter instanceof GPUImagePosterizeFilter
                || filter instanceof GPUImageVignetteFilter
                || filter instanceof GPUImageMonochromeFilter
                || filter instanceof GPUImageOpacityFilter
                || filter instanceof GPUImageWhiteBalanceFilter
                || filter instanceof GPUImageEmbossFilter
                || filter instanceof GPUImageColorMatrixFilter
                || filter instanceof GPUImageGaussianBlurFilter
                || filter instanceof GPUImageSolarizeFilter
                || filter instanceof GPUImageVibranceFilter;
    }

    /**
     * @param percent 0~100
     */
    public void setIntensity(int percent) {
        // The first matching instanceof wins, so a filter extending two listed classes gets the
        // earlier mapping. percent is not clamped: 150 on brightness gives -1 + 2 × 1.5 = 2.
        // Vignette runs backwards, from 0.75 at 0 down to 0 at 100. Posterize truncates: 50 gives
        // 1 + 49 × 0.5 = 25.5, set as 25 levels.
        if (filter instanceof GPUImageBrightnessFilter) {
            ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
        } else if (filter instanceof GPUImageContrastFilter) {
            ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 2f));
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0f, 2f));
        } else if (filter instanceof GPUImageSharpenFilter) {
            ((GPUImageSharpenFilter) filter).setSharpness(range(percent, -4f, 4f));
        } else if (filter instanceof GPUImageExposureFilter) {
            ((GPUImageExposureFilter) filter).setExposure(range(percent, -2f, 2f));
        } else if (filter instanceof GPUImageGammaFilter) {
            ((GPUImageGammaFilter) filter).setGamma(range(percent, 0f, 2f));
        } else if (filter instanceof GPUImageHueFilter) {
            ((GPUImageHueFilter) filter).setHue(range(percent, 0f, 360f));
        } else if (filter instanceof GPUImagePixelationFilter) {
            ((GPUImagePixelationFilter) filter).setPixel(range(percent, 1f, 100f));
        } else if (filter instanceof GPUImagePosterizeFilter) {
            ((GPUImagePosterizeFilter) filter).setColorLevels((int) range(percent, 1f, 50f));
        } else if (filter instanceof GPUImageVignetteFilter) {
            ((GPUImageVignetteFilter) filter).setVignetteStart(range(percent, 0.75f, 0f));
        } else if (filter instanceof GPUImageMonochromeFilter) {
            ((GPUImageMonochromeFilter) filter).setIntensity(range(percent, 0f, 1f));
        } else if (filter instanceof GPUImageOpacityFilter) {
            ((GPUImageOpacityFilter) filter).setOpacity(range(percent, 0f, 1f));
        } else if (filter instanceof GPUImageWhiteBalanceFilter) {
            ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percent, 2000f, 8000f));
        } else if (filter instanceof GPUImageEmbossFilter) {
            ((GPUImageEmbossFilter) filter).setIntensity(range(percent, 0f, 4f));
        } else if (filter instanceof GPUImageColorMatrixFilter) {
            // 怀旧等颜色矩阵滤镜
            ((GPUImageColorMatrixFilter) filter).setIntensity(range(percent, 0f, 2f));
        } else if (filter instanceof GPUImageGaussianBlurFilter) {
            ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percent, 0f, 2f));
        } else if (filter instanceof GPUImageSolarizeFilter) {
            ((GPUImageSolarizeFilter) filter).setThreshold(range(percent, 0f, 1f));
        } else if (filter instanceof GPUImageVibranceFilter) {
            ((GPUImageVibranceFilter) filter).setVibrance(range(percent, -1.2f, 1.2f));
        }
    }

    /** 0 -> start, 100 -> end */
    private static float range(int percent, float start, float end) {
        // The arithmetic is all float, because (end - start) is a float, so percent never goes
        // through integer division. Example: range(25, -4f, 4f) = -4 + 8 × 25 / 100 = -2, and
        // range(50, 2000f, 8000f) = 5000.
        return start + (end - start) * percent / 100f;
    }
}
