package com.melladex.imageeditor.modules.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * One image of a PuzzleView: its bitmap and the rotation and flips the user gave it. It is drawn
 * centre-cropped into its area, scaled so the rotated image still covers the whole area.
 */
public class PuzzlePiece {
    private Bitmap bitmap;
    private BitmapShader shader;
    private float rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private final Matrix matrix = new Matrix();

    PuzzlePiece(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /**
     * A new image starts unrotated and unflipped.
     */
    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.shader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        rotation = 0f;
        flipHorizontal = false;
        flipVertical = false;
    }

    void rotate(float degrees) {
        rotation = (rotation + degrees) % 360f;
    }

    void flipHorizontally() {
        flipHorizontal = !flipHorizontal;
    }

    void flipVertically() {
        flipVertical = !flipVertical;
    }

    void draw(Canvas canvas, RectF area, float radius, Paint paint) {
        if (shader == null || bitmap.isRecycled() || area.width() <= 0 || area.height() <= 0) {
            return;
        }
        // The area turned back by the rotation must fit inside the scaled image.
        double radians = Math.toRadians(rotation);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        float coverWidth = area.width() * cos + area.height() * sin;
        float coverHeight = area.width() * sin + area.height() * cos;
        float scale = Math.max(coverWidth / bitmap.getWidth(), coverHeight / bitmap.getHeight());

        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(flipHorizontal ? -scale : scale, flipVertical ? -scale : scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(area.centerX(), area.centerY());
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRoundRect(area, radius, radius, paint);
        paint.setShader(null);
    }
}
