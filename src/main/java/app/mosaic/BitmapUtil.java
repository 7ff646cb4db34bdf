package app.mosaic;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil
{
    public static Bitmap scale(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();
        // The factors are target size over source size; for example, 100x50 to 200x200 gives sx 2
        // and sy 4.
        float sx = (float) newWidth / width;
        float sy = (float) newHeight / height;
        m.postScale(sx, sy);
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        // The input bitmap is recycled unless createBitmap returned it itself (same size, immutable),
        // so callers must use only the returned one.
        if (createBitmap != bitmap) {
            bitmap.recycle();
        }
        return createBitmap;
    }
}
