/*
 * Displays one image from a RegionDecoderFactory. setImage, a size change or a draw calls load,
 * which decodes on a background executor and posts show to the main thread. show stores the bitmap
 * and resets the zoom. The zoom state (scale, offsetX, offsetY) changes through zoomTo and
 * onScroll, and both end in clampOffsets. onDraw turns that state, together with the stored
 * rotation, into a matrix on each frame, so the decoded bitmap itself stays unrotated.
 */
package com.melladex.jpeglib.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.animation.decoder.RegionDecoderFactory;
import app.tasks.TaskExecutors;

import com.melladex.puzzle.utils.LargeBitmapDecoderFactory;

/**
 * Shows a possibly very tall image: the whole image is decoded once in the background, downsampled
 * to about the view width (and at most MAX_PIXELS), fitted to the width and drawn scaled. Scale 1 means the image
 * width fills the view; drag scrolls, pinch and double tap zoom between the min and max scale.
 */
public class LargeImageView extends View {

    /** Lets the owner replace the suggested zoom bounds once the image size is known. */
    public interface CriticalScaleValueHook {
        /**
         * Both callbacks receive the suggested bound and return the one to use; the returned max
         * is raised to at least the returned min.
         */
        float getMinScale(LargeImageView largeImageView, int imageWidth, int imageHeight, float suggestMinScale);

        float getMaxScale(LargeImageView largeImageView, int imageWidth, int imageHeight, float suggestMaxScale);
    }

    /**
     * Cap on the pixel count after subsampling, measured on the full source size.
     */
    private static final int MAX_PIXELS = 12 * 1024 * 1024;

    private RegionDecoderFactory factory;
    private CriticalScaleValueHook hook;
    private Bitmap bitmap;
    private int imageWidth, imageHeight, rotation;   // 显示方向上的宽高 (已按 EXIF 旋转)
    private boolean loadFailed, loading;
    /**
     * Scale 1 fits the image width to the view width.
     */
    private float scale = 1f, minScale = 1f, maxScale = 4f;
    private float offsetX, offsetY;                   // 图片左上角在 View 中的位置
    private final Matrix drawMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch scales relative to the current scale and keeps the pinch focus point fixed
                // on screen.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance scrolled since the last event, so subtracting them
                // moves the image with the finger.
                offsetX -= dx;
                offsetY -= dy;
                clampOffsets();
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: above min (the 1% margin absorbs float drift) it returns to
                // min; otherwise it goes to twice min, capped at max, e.g. 2 for min 1 and max 4.
                float target = scale > minScale * 1.01f ? minScale : Math.min(maxScale, minScale * 2f);
                zoomTo(target, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setImage(RegionDecoderFactory factory) {
        // The old bitmap is freed and set to null, so onDraw shows nothing until the new decode
        // arrives.
        recycle();
        this.factory = factory;
        loadFailed = false;
        // With no width yet, the load waits for onSizeChanged or onDraw, because the subsample
        // size depends on the view width.
        if (getWidth() > 0) {
            load();
        }
        invalidate();
    }

    public void setCriticalScaleValueHook(CriticalScaleValueHook hook) {
        this.hook = hook;
        // The bounds depend on imageWidth, so they are only recomputed once an image is shown.
        if (bitmap != null) {
            updateScaleBounds();
        }
    }

    /** Zooms about the view centre; clamped to the current min and max scale. */
    public void setScale(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    private void load() {
        // loading keeps a second decode from starting while one runs. loadFailed stops onDraw from
        // retrying a failed source on every frame until setImage is called again.
        if (factory == null || loadFailed || loading || getWidth() <= 0) return;
        loading = true;
        // The factory is captured so that show can tell whether setImage switched images during
        // the decode.
        final RegionDecoderFactory source = factory;
        final int viewWidth = getWidth();
        // 整张图解码较慢，放在后台线程，完成后回到主线程显示
        TaskExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BitmapRegionDecoder decoder = null;
                Bitmap decoded = null;
                int degrees = 0, shownWidth = 0, shownHeight = 0;
                try {
                    decoder = source.made();
                    int w = decoder.getWidth(), h = decoder.getHeight();
                    // Only a LargeBitmapDecoderFactory supplies a rotation; other factories are
                    // shown as they are decoded.
                    degrees = source instanceof LargeBitmapDecoderFactory
                            ? ((LargeBitmapDecoderFactory) source).getRotationDegrees() : 0;
                    boolean turned = degrees == 90 || degrees == 270;
                    shownWidth = turned ? h : w;
                    shownHeight = turned ? w : h;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inSampleSize = 1;
                    // Doubles the sample size while the sampled width would still reach the view
                    // width, or while the pixel count exceeds MAX_PIXELS. The long casts keep w*h
                    // from overflowing. Example: a 4000x20000 image in a 1080 view. Size 2 gives
                    // 2000 width and 20M pixels. Size 4 gives 1000 width, below 1080, and 5M
                    // pixels, so it stops at 4.
                    while (shownWidth / (options.inSampleSize * 2) >= viewWidth
                            || (long) w * h / ((long) options.inSampleSize * options.inSampleSize) > MAX_PIXELS) {
                        options.inSampleSize *= 2;
                    }
                    decoded = decoder.decodeRegion(new Rect(0, 0, w, h), options);
                    // A null bitmap is thrown as a failure so that show receives null and marks
                    // the load as failed.
                    if (decoded == null) throw new IllegalStateException("decodeRegion returned null");
                } catch (Exception e) {
                    Log.e("LargeImageView", "load failed", e);
                } finally {
                    // The decoder is released on every path; only the decoded bitmap is kept.
                    if (decoder != null) decoder.recycle();
                }
                final Bitmap result = decoded;
                final int resultRotation = degrees, resultWidth = shownWidth, resultHeight = shownHeight;
                // Fields are handed to the main thread through post, where onDraw and the touch
                // handlers read them.
                post(new Runnable() {
                    @Override
                    public void run() {
                        show(source, result, resultRotation, resultWidth, resultHeight);
                    }
                });
            }
        });
    }

    private void show(RegionDecoderFactory source, Bitmap decoded, int degrees, int shownWidth, int shownHeight) {
        // loading is cleared first so that the load call below can start the decode for the new
        // factory.
        loading = false;
        if (source != factory) {
            // 解码期间换了图片
            if (decoded != null) decoded.recycle();
            load();
            return;
        }
        if (decoded == null) {
            // Nothing further is loaded for this factory until setImage is called again.
            loadFailed = true;
            return;
        }
        bitmap = decoded;
        rotation = degrees;
        imageWidth = shownWidth;
        imageHeight = shownHeight;
        // The zoom is reset before updateScaleBounds, whose zoomTo clamps it and recentres the
        // offsets.
        scale = 1f;
        updateScaleBounds();
        offsetY = 0;
        offsetX = 0;
        clampOffsets();
        invalidate();
    }

    private void updateScaleBounds() {
        minScale = 1f;
        // Example: a 4000-wide image in a 1080 view gives max(4, 7.4) = 7.4.
        maxScale = Math.max(4f, 2f * imageWidth / getWidth());
        if (hook != null) {
            minScale = hook.getMinScale(this, imageWidth, imageHeight, minScale);
            maxScale = Math.max(minScale, hook.getMaxScale(this, imageWidth, imageHeight, maxScale));
        }
        // Reapplies the current scale so that it falls within the new bounds.
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        // Keeps the content point under the focus fixed. Example: offsetX 0, focus 500 and scale 1
        // going to 2 give offsetX = 500 - 500*2 = -500, so the point that was at 500 lands at -500
        // + 1000 = 500.
        newScale = Math.max(minScale, Math.min(maxScale, newScale));
        float ratio = newScale / scale;
        offsetX = focusX - (focusX - offsetX) * ratio;
        offsetY = focusY - (focusY - offsetY) * ratio;
        scale = newScale;
        clampOffsets();
        invalidate();
    }

    /** Content smaller than the view is centred; larger content cannot leave a gap at its edges. */
    private void clampOffsets() {
        if (imageWidth <= 0 || getWidth() <= 0) return;
        // The content width follows from scale 1 fitting the view width, and the height keeps the
        // aspect ratio, e.g. a 1000x5000 image in a 1080 view is 5400 tall.
        float contentW = getWidth() * scale;
        float contentH = contentW * imageHeight / imageWidth;
        // Example: content 5400 tall in a 1920 view lets offsetY range from -3480 to 0; content
        // 1500 tall is centred at offsetY 210.
        offsetX = contentW <= getWidth() ? (getWidth() - contentW) / 2 : Math.max(getWidth() - contentW, Math.min(0, offsetX));
        offsetY = contentH <= getHeight() ? (getHeight() - contentH) / 2 : Math.max(getHeight() - contentH, Math.min(0, offsetY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width allows the pending load to start; with an image shown, the offsets are
        // re-clamped for the new size.
        if (bitmap == null) {
            load();
        } else {
            clampOffsets();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This retries a load that was deferred because setImage came before layout, or that
        // follows a recycle on detach; the flags in load prevent repeated decodes.
        if (bitmap == null) load();
        if (bitmap == null || bitmap.isRecycled()) return;
        boolean turned = rotation == 90 || rotation == 270;
        float rawW = turned ? imageHeight : imageWidth, rawH = turned ? imageWidth : imageHeight;
        // s maps shown-image pixels to view pixels, so the decoded bitmap is first scaled back to
        // the full image size.
        float s = getWidth() * scale / imageWidth;     // 原图像素 -> View 像素
        // Steps: stretch the bitmap to the unrotated full size, rotate it about its centre, shift
        // it so that the rotated image starts at 0,0, then zoom and offset. Example: raw 3000x4000
        // at 90 degrees rotates to x -500..3500, y 500..3500, and the shift of (500, -500) moves
        // it to 0..4000, 0..3000.
        drawMatrix.setScale(rawW / bitmap.getWidth(), rawH / bitmap.getHeight());
        drawMatrix.postRotate(rotation, rawW / 2, rawH / 2);
        drawMatrix.postTranslate((imageWidth - rawW) / 2, (imageHeight - rawH) / 2);
        drawMatrix.postScale(s, s);
        drawMatrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, drawMatrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image, touches get the default View handling.
        if (!isEnabled() || bitmap == null) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        // Scroll and double tap are withheld during a pinch so that a pinch does not also pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Asks the parent not to intercept one-finger moves, so that drags scroll the image and
        // not an enclosing scrolling container.
        if (event.getPointerCount() == 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The factory is kept, so if the view is attached and drawn again, onDraw decodes the
        // image anew.
        recycle();
    }

    private void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
