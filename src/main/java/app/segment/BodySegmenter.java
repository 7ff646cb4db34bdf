/*
 * Cuts the foreground out of a bitmap with the HMS ML Kit image segmentation analyzer. The
 * analyzer is built once with fixed settings in the constructor and reached through a lazily
 * created shared instance. segmentForeground runs the analysis on the calling thread and returns
 * the foreground bitmap, or null when nothing was found. segmentForegroundAsync does the same work
 * only when its Observable is subscribed.
 */
package app.segment;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;

import io.reactivex.Observable;

public class BodySegmenter {
    public static String TAG = "HWSegBodyManager";
    public MLImageSegmentationAnalyzer analyzer;
    public static BodySegmenter instance;

    public static BodySegmenter getInstance() {
        // Created on the first call; later calls return the same object and its analyzer.
        if (instance == null) {
            instance = new BodySegmenter();
        }
        return instance;
    }

    public BodySegmenter() {
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting
                                            .Factory()
                                            .setAnalyzerType(0)
                                            .setScene(2)
                                            .setExact(true)
                                            .create();
        this.analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
    }

    public Bitmap segmentForeground(Bitmap original) {
        Bitmap foreground = null;
        MLFrame frame = new MLFrame.Creator().setBitmap(original).create();
        SparseArray<MLImageSegmentation> segmentation = this.analyzer.analyseFrame(frame);
        if(segmentation == null || segmentation.size() == 0) {
            Log.e(TAG, "人像分割失败");
        } else {
            Log.e(TAG, "人像分割成功");
            // SparseArray.get(0) looks up key 0, not the first entry, so a result stored under
            // another key yields null here.
            MLImageSegmentation mlForeground = segmentation.get(0);
            foreground = mlForeground.getForeground();
        }
        return foreground;
    }

    /**
     * Same work as segmentForeground, wrapped in an Observable; with recycleOriginal set, the input bitmap
     * is recycled once analysis has finished.
     */
    public Observable<Bitmap> segmentForegroundAsync(final Bitmap original, final boolean recycleOriginal) {
        return Observable.fromCallable(() -> {
            Bitmap foreground = null;
            MLFrame frame = new MLFrame.Creator().setBitmap(original).create();
            SparseArray<MLImageSegmentation> segmentation = analyzer.analyseFrame(frame);
            // Callers passing true must not use the bitmap again after subscribing.
            if(recycleOriginal && original != null && !original.isRecycled()){
                original.recycle();
            }
            if(segmentation == null || segmentation.size() == 0) {
                Log.e(TAG, "人像分割失败");
            } else {
                Log.e(TAG, "人像分割成功");
                MLImageSegmentation mlForeground = segmentation.get(0);
                foreground = mlForeground.getForeground();
            }
            // RxJava 2 does not allow a null item, so a failed segmentation reaches subscribers as
            // an error rather than as null.
            return foreground;
        });

    }
}
