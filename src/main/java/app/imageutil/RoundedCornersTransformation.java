/*
 * Glide transformation that center-crops a bitmap to the requested size and draws it with rounded
 * corners. transform crops first, then roundCorners draws the bitmap through a clamped shader into
 * a round rect on an ARGB_8888 bitmap. That bitmap comes from Glide's pool or is newly created.
 * The disk cache key mixes Build.ID bytes with the radius cut to an int. equals and hashCode both
 * depend on the radius, so Glide treats instances with the same radius as the same transformation.
 */
package app.imageutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * Each instance keeps its own radius, used by roundCorners, the cache key and equals.
     */
    public float radius = 0;

    public final byte[] idBytes = Build.ID.getBytes(Key.CHARSET);

    public RoundedCornersTransformation(Context context, int radius) {
        // The radius argument is in dp and is converted to pixels with the system density, e.g. 8
        // dp at density 2.75 gives 22.0 px.
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    public Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // A pooled bitmap of the same size is reused when one is available; otherwise a new one is
        // created below.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        // The shader paints the source's pixels wherever the round rect is filled.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        // The rect covers the whole source, so only the areas outside the corner arcs stay
        // unpainted.
        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());

        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(idBytes);

        // The radius is cut to an int and written as four big-endian bytes, e.g. 22.75 px is
        // written as 22.
        byte[] radiusData = ByteBuffer.allocate(4).putInt((int) radius).array();
        messageDigest.update(radiusData);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the rounding is applied at the final output size, so the corners
        // sit on the visible edges.
        toTransform = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);

        return roundCorners(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof RoundedCornersTransformation) {
            RoundedCornersTransformation other = (RoundedCornersTransformation) o;

            result = (this.radius == other.radius);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(Build.ID.hashCode(), Util.hashCode(radius));
    }
}
