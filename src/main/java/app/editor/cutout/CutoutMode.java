/*
 * Contract for one cutout shape: onTouch builds it from touch events, drawPreview outlines it
 * while unfinished, and draw applies its clip once completed.
 */
package app.editor.cutout;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface CutoutMode {
    void draw(Canvas canvas);
    void drawPreview(Canvas canvas);

    void setColor(int color);
    void onTouch(MotionEvent event,int type);
    void setCompleted(boolean completed);
    int getType();
    void setInverted(boolean inverted);
    boolean isCompleted();
}
