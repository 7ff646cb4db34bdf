/*
 * Holds an ordered list of ImageFilter steps and runs save jobs on an RxJava io thread, delivering
 * a Boolean result to the callback on the Android main thread. applyAndSaveAsync loads the source
 * image and passes it through every filter in insertion order. Both save paths then stretch the
 * result to the width and height in the compress settings with drawScaled and write it with
 * compressToFile. Any exception in the chain is printed and turned into FALSE instead of an error
 * signal.
 */
package app.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.xinlan.imageeditlibrary.dragon.BitmapCompressBean;
import com.melladex.puzzle.base.BaseApplication;

import app.image.BitmapUtils;
import app.image.IoUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片特效管道
 */
public class FilterPipeline {

    /**
     * Filters run in list order, and each receives the previous filter's output. A null from one
     * step, such as CropFilter's empty-region result, is handed on to the next step.
     */
    public List<ImageFilter> filters = new ArrayList<>();

    /**
     * 添加图片特效
     */
    public void addFilter(ImageFilter filter) {
        filters.add(filter);
    }

    /**
     * 清除所有添加的图片特效
     */
    public void clearFilters() {
        filters.clear();
    }

    /**
     * 缩放并保存Bitmap图片
     */
    public void saveBitmapAsync(final Bitmap org, final String dstPath, final BitmapCompressBean imageBean, Consumer<Boolean> callback) {
        // Only one item is emitted and no completion is signalled, so the map steps run once and
        // the callback gets a single Boolean.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                emitter.onNext(org);
            }
        }).map(new Function<Bitmap, Boolean>() {

            @Override
            public Boolean apply(Bitmap bitmap) throws Exception {
                // drawScaled recycles org, so the caller's bitmap cannot be used once this has
                // run.
                bitmap = drawScaled(bitmap, imageBean);
                return compressToFile(bitmap, dstPath, imageBean);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable)  {
                throwable.printStackTrace();
            }
        }).onErrorReturnItem(Boolean.FALSE).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 应用 ImageFilter 并保存图片
     */
    public void applyAndSaveAsync(String source, final String dstPath, final BitmapCompressBean imageBean, Consumer<Boolean> callback) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext(source);
            }
        }).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String src) throws Exception {
                // Loading and every filter run on the io thread. Whether intermediate bitmaps are
                // recycled depends on each filter: CropFilter recycles its input, while the
                // ColorAdjust, Flip, Mask and Watermark filters leave it.
                Bitmap bitmap = BitmapUtils.loadBitmap(BaseApplication.appContext, src);
                for (ImageFilter imageFilter : filters) {
                    bitmap = imageFilter.process(bitmap);
                }
                return bitmap;
            }
        }).map(new Function<Bitmap, Boolean>() {

            @Override
            public Boolean apply(Bitmap bitmap) throws Exception {
                bitmap = drawScaled(bitmap, imageBean);
                return compressToFile(bitmap, dstPath, imageBean);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        }).onErrorReturnItem(Boolean.FALSE).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 保存图片到本地文件
     */
    public final Boolean compressToFile(Bitmap bitmap, final String dstPath, final BitmapCompressBean compressBean) {
        int quality = compressBean.getQuality();
        Bitmap.CompressFormat compressFormat = compressBean.getBitmapCompressTypeBean().getFormat();

        FileOutputStream fileOutputStream = null;
        File dstFile = new File(dstPath);
        // Missing parent directories are created first. The result of mkdirs is not checked, so a
        // failure shows up as the FileNotFoundException below.
        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }
        try {
            // Returns FALSE when the file cannot be opened or written. The bitmap is recycled only
            // after a successful open and compress, and the stream is always closed.
            fileOutputStream = new FileOutputStream(dstFile);
            if (!bitmap.compress(compressFormat, quality, fileOutputStream)) {
                return Boolean.FALSE;
            }
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return Boolean.FALSE;
        } finally {
            IoUtils.close(fileOutputStream);
        }
        return Boolean.TRUE;
    }

    /**
     * Stretches src to exactly the width and height in imageInfo without keeping its aspect ratio.
     * For example, a 400x300 source drawn into a 200x200 target is squeezed horizontally by 0.5
     * and vertically by about 0.67. src is recycled, so it must not be used afterwards.
     */
    public final Bitmap drawScaled(Bitmap src,BitmapCompressBean imageInfo){
        Bitmap bitmap = Bitmap.createBitmap(imageInfo.getWidth(), imageInfo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        android.graphics.RectF dst = new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A null source rect draws the whole of src into dst.
        canvas.drawBitmap(src, null, dst, null);
        canvas.save();
        src.recycle();
        return bitmap;
    }

    public int getFilterCount() {
        return filters.size();
    }
}
