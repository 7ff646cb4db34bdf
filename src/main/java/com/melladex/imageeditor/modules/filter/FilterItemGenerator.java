/*
 * Defines the catalogue of image filters as enum constants and lets callers look up or apply a
 * filter by its number. Each constant wraps either a PhotoProcessingFilter (constants given only a
 * name) or a GpuFilter around a preconfigured GPUImage filter. Each wrapper takes an index from
 * nextIndex in declaration order while the enum loads, so a filter's index equals its ordinal and
 * getFilter(index) can find it through values(). The two-input blend entries come from
 * createFilter, which attaches a texture resource as their second image. The ImageFilter methods
 * on each constant forward to the wrapped filter.
 */
package com.melladex.imageeditor.modules.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import app.filter.GpuFilter;
import app.filter.ImageFilter;
import app.filter.PhotoProcessingFilter;

import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseApplication;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

public class FilterItemGenerator {

    /**
     * Returns values(), a fresh array in declaration order on each call, so a filter's position in
     * it equals its filter index.
     */
    public static FilterEnum[] getFilters(Context context) {
        return FilterEnum.values();
    }

    /**
     * Every filter object is built once when the enum class loads and lasts as long as the class.
     * Each user of a constant shares the same wrapper, the same GPUImage filter and the same
     * isSelected flag.
     */
    public enum FilterEnum implements ImageFilter {
        /**
         * The first thirteen constants, ORIGIN through MOSAIC, use the name-only constructor, so
         * they are backed by PhotoProcessingFilter with no GPUImage filter.
         */
        ORIGIN("原始"),
        SOFT("软化"),
        BLACK("黑白"),
        CLASSI("经典"),
        GORGEO("华丽"),
        RETRO("复古"),
        GRACE("优雅"),
        FILM("电影"),
        MEMORY("回忆"),
        YOGURT("优格"),
        FLEETI("流年"),
        SHINE("发光"),
        MOSAIC("马赛克"),
        /**
         * From here most constants pass a GPUImage filter and are wrapped in GpuFilter. The
         * constructor arguments set each filter's starting parameters, for example contrast 2.0
         * and brightness 1.5.
         */
        MANHUA("漫画", new GPUImageSketchFilter()),
        RGB("RGB", new GPUImageRGBFilter(1f, 1f, 1f)),
        CONTRAST("对比", new GPUImageContrastFilter(2.0f)),
        BRIGHTNESS("亮度", new GPUImageBrightnessFilter(1.5f)),
        LEVELS("等级", new GPUImageLevelsFilter()),
        EXPOSURE("接触", new GPUImageExposureFilter(0f)),
        HUE("色调", new GPUImageHueFilter(90f)),
        /**
         * The arguments are colour temperature 5000 and tint 0.
         */
        WHITEBALANCE("白平衡", new GPUImageWhiteBalanceFilter(5000.0f, 0.0f)),
        /**
         * Full intensity, with the tint colour given as red, green, blue and alpha components
         * between 0 and 1.
         */
        MONOCHROME("单色", new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, .3f, 1.f})),
        FALSECOLOR("假色", new GPUImageFalseColorFilter()),
        SHARPEN("锐化", new GPUImageSharpenFilter()),
        GAMMA("伽玛", new GPUImageGammaFilter(2.0f)),
        HAZE("阴霾", new GPUImageHazeFilter()),
        SEPIATONE("棕褐色调", new GPUImageSepiaToneFilter()),
        COLORINVERSION("色彩反转", new GPUImageColorInvertFilter()),
        SOLARIZE("日晒", new GPUImageSolarizeFilter()),
        VIBRANCE("充满活力", new GPUImageVibranceFilter()),
        LUMINANCE("亮度", new GPUImageLuminanceFilter()),
        LUMINANCETHRESHOLD("亮度阈值", new GPUImageLuminanceThresholdFilter(0.5f)),
        PIXELLATE("像素化", new GPUImagePixelationFilter()),
        HALFTONE("半色调", new GPUImageHalftoneFilter()),
        CROSSHATCH("交叉影线", new GPUImageCrosshatchFilter()),
        SOBELEDGEDETECTION("Sobel边缘检测", new GPUImageSobelEdgeDetectionFilter()),
        /**
         * Takes the name-only constructor, so unlike its neighbours it is backed by
         * PhotoProcessingFilter.
         */
        THRESHOLDSOBELEDGEDETECTION("阈值Sobel边缘检测"),
        SKETCHFILTER("草图过滤器", new GPUImageSketchFilter()),
        TOONFILTER("香椿过滤器", new GPUImageToonFilter()),
        SMOOTHTOONFILTER("SmoothToon滤镜", new GPUImageSmoothToonFilter()),
        CGACOLORSPACEFILTER("CGA色彩空间滤镜", new GPUImageCGAColorspaceFilter()),
        POSTERIZE("海报化", new GPUImagePosterizeFilter()),
        CONVOLUTION3X3("卷积3x3", new GPUImage3x3ConvolutionFilter()),
        EMBOSSFILTER("浮雕过滤器", new GPUImageEmbossFilter()),
        LAPLACIAN("拉普拉斯式", new GPUImageLaplacianFilter()),
        KUWAHARAFILTER("桑原过滤器", new GPUImageKuwaharaFilter()),
        /**
         * The centre is the middle of the image in 0..1 coordinates, the vignette colour is black,
         * and the darkening runs from 0.3 to 0.75 of the distance from that centre.
         */
        VIGNETTE("小插图", new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f)),
        GAUSSIANBLUR("高斯模糊", new GPUImageGaussianBlurFilter()),
        BOXBLUR("方块模糊", new GPUImageBoxBlurFilter()),
        BILATERALBLUR("双边模糊", new GPUImageBilateralBlurFilter()),
        ZOOMBLUR("变焦模糊", new GPUImageZoomBlurFilter()),
        BULGEDISTORTION("凸起变形", new GPUImageBulgeDistortionFilter()),
        SPHEREREFRACTION("球面折射", new GPUImageSphereRefractionFilter()),
        /**
         * Each createFilter call decodes the texture resource again, so every constant built this
         * way holds its own decoded bitmap for as long as the enum is loaded.
         */
        DISSOLVEBLEND("溶解混合", createFilter(GPUImageDissolveBlendFilter.class)),
        CHROMAKEYBLEND("色度键混合", createFilter(GPUImageChromaKeyBlendFilter.class)),
        ADDBLEND("添加混合", createFilter(GPUImageAddBlendFilter.class)),
        DIVIDEBLEND("分割混合", createFilter(GPUImageDivideBlendFilter.class)),
        MULTIPLYBLEND("乘法混合", createFilter(GPUImageMultiplyBlendFilter.class)),
        OVERLAYBLEND("叠加混合", createFilter(GPUImageOverlayBlendFilter.class)),
        LIGHTENBLEND("减轻混合感", createFilter(GPUImageLightenBlendFilter.class)),
        DARKENBLEND("调暗混合", createFilter(GPUImageDarkenBlendFilter.class)),
        COLORBURNBLEND("混色烧录", createFilter(GPUImageColorBurnBlendFilter.class)),
        COLORDODGEBLEND("道奇混合色", createFilter(GPUImageColorDodgeBlendFilter.class)),
        LINEARBURNBLEND("线性燃烧混合", createFilter(GPUImageLinearBurnBlendFilter.class)),
        SCREENBLEND("屏幕融合", createFilter(GPUImageScreenBlendFilter.class)),
        DIFFERENCEBLEND("差异融合", createFilter(GPUImageDifferenceBlendFilter.class)),
        SUBTRACTBLEND("减去混合", createFilter(GPUImageSubtractBlendFilter.class)),
        EXCLUSIONBLEND("排除混合", createFilter(GPUImageExclusionBlendFilter.class)),
        HARDLIGHTBLEND("硬光混合", createFilter(GPUImageHardLightBlendFilter.class)),
        SOFTLIGHTBLEND("柔光混合", createFilter(GPUImageSoftLightBlendFilter.class)),
        COLORBLEND("色彩融合", createFilter(GPUImageColorBlendFilter.class)),
        HUEBLEND("色相混合", new GPUImageHueFilter(90.0F)),
        SATURATIONBLEND("饱和混合", createFilter(GPUImageSaturationBlendFilter.class)),
        LUMINOSITYBLEND("亮度混合", createFilter(GPUImageLuminosityBlendFilter.class)),
        NORMALBLEND("普通混合", createFilter(GPUImageNormalBlendFilter.class)),
        SOURCEOVERBLEND("混合源", createFilter(GPUImageSourceOverBlendFilter.class)),
        ALPHABLEND("阿尔法混合", createFilter(GPUImageAlphaBlendFilter.class)),
        NONMAXIMUMSUPPRESSION("非最大抑制", new GPUImageNonMaximumSuppressionFilter()),
        OPACITY("不透明度", new GPUImageOpacityFilter(1.0f)),
        WEAKPIXELINCLUSIONFILTER("弱像素包含滤镜", new GPUImageWeakPixelInclusionFilter()),
        DIRECTIONALSOBELEDGEDETECTION("定向Sobel边缘检测", new GPUImageDirectionalSobelEdgeDetectionFilter()),
        LOOKUP("抬头", createFilter(GPUImageLookupFilter.class)),
        TONECURVE("色调曲线", new GPUImageToneCurveFilter());

        /**
         * The wrapper that every ImageFilter call on this constant forwards to. It is assigned
         * once per constant in the constructor.
         */
        public ImageFilter mFilter;
        /**
         * Each constant exists only once, so this flag is shared: any code that sets it changes it
         * for every reader.
         */
        public boolean isSelected;

        /**
         * The class needs a public no-arg constructor. Any failure, including appContext still
         * being null when this enum loads, falls back to a plain GPUImageFilter.
         */
        public static GPUImageFilter createFilter(Class<? extends GPUImageTwoInputFilter> clazz) {
            try {
                // newInstance calls the class's no-argument constructor reflectively.
                GPUImageTwoInputFilter filter = clazz.newInstance();
                // The decoded texture becomes the second image that the blend mixes with the
                // filtered picture.
                filter.setBitmap(BitmapFactory.decodeResource(BaseApplication.appContext.getResources(), R.drawable.filter_blend_texture));
                return filter;
            } catch (Exception e) {
                e.printStackTrace();
                return new GPUImageFilter();
            }
        }

        /**
         * While the constants are being built this field still holds its default 0, because its
         * initializer runs only after every constant exists. nextIndex therefore hands out 0, 1, 2
         * and so on in declaration order, and the initializer then sets the field back to 0.
         */
        public static int counter = 0;

        /**
         * Post-increment returns the old value: ORIGIN gets 0 and SOFT gets 1. If called after the
         * enum has loaded, it starts over at 0 and repeats indices that are already in use.
         */
        public static int nextIndex() {
            return counter++;
        }


        /**
         * The name string is passed on as the filter name, together with the next index in
         * declaration order.
         */
        FilterEnum(String name) {
            this.mFilter = new PhotoProcessingFilter(name, nextIndex());
        }

        /**
         * The same GPUImage filter instance is used for every bitmap this constant filters.
         */
        FilterEnum(String name, GPUImageFilter gpuFilter) {
            this.mFilter = new GpuFilter(name, nextIndex(), gpuFilter);
        }


        @Override
        public Bitmap filterBitmap(Bitmap source) {
            return mFilter.filterBitmap(source);
        }

        @Override
        public String getFilterName() {
            return mFilter.getFilterName();
        }

        @Override
        public int getFilterIndex() {
            return mFilter.getFilterIndex();
        }

        @Override
        public int getType() {
            return mFilter.getType();
        }

        public ImageFilter getFilter() {
            return mFilter;
        }


        /**
         * An index at or past the end gives back the source bitmap itself, unfiltered, instead of
         * null.
         */
        public static Bitmap filterBitmap(Bitmap src, int index) {
            ImageFilter filter = getFilter(index);
            return filter != null ? filter.filterBitmap(src) : src;
        }

        public static ImageFilter getFilter(int index) {
            // Only indices at or beyond the length are screened. A negative index reaches the
            // array access and throws ArrayIndexOutOfBoundsException. Thus getFilter(0) returns
            // ORIGIN and getFilter(values().length) returns null.
            if (values().length <= index) {
                return null;
            }
            return values()[index];
        }
    }
}
