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

import b.b.a.j.c_2;
import b.b.a.j.j.x.e_2;
import b.b.a.j.l.d.f_2;
import b.b.a.j.l.d.w;
import b.b.a.p.k;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransformation extends f_2 {
    /**
     * Static, so all instances share one radius: the latest constructor call sets the radius used
     * everywhere, including by roundCorners.
     */
    public static float radius = 0;

    public final byte[] idBytes = Build.ID.getBytes(c_2.a);

    public RoundedCornersTransformation(Context context, int radius) {
        // The radius argument is in dp and is converted to px, e.g. 8 at density 2.75 gives 22.0
        // px.
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    public static Bitmap roundCorners(e_2 pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.d(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        // When the pool call returns null, a fresh ARGB_8888 bitmap of the source size is used
        // instead.
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        // The shader paints source pixels, and because the rect matches the source size, CLAMP
        // never has to tile.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());

        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }

    @Override
    public void a(@NonNull MessageDigest messageDigest) {
        messageDigest.update(idBytes);

        // The radius is cut to an int for the key, so 22.5 and 22.0 produce the same bytes.
        byte[] radiusData = ByteBuffer.allocate(4).putInt((int) radius).array();
        messageDigest.update(radiusData);
    }

    @Override
    public Bitmap c(e_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Rounding uses the dimensions of the bitmap returned here, not those of the original
        // input.
        toTransform = w.b(pool, toTransform, outWidth, outHeight);

        return roundCorners(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof RoundedCornersTransformation) {
            RoundedCornersTransformation other = (RoundedCornersTransformation) o;

            result = (this.radius == this.radius);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return k.m(Build.ID.hashCode(), k.k(radius));
    }
}
