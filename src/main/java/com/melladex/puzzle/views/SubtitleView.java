/*
 * Shows a bitmap fitted inside the view with two horizontal bars over it, which the user drags up
 * and down to mark a band of the image, and reports that band as fractions of the image height.
 * setBitmap posts a task that reads the size cached by onMeasure. The task fits the image between
 * two side margins of operateWidth, places the bars, and builds icon and touch rectangles beside
 * them. onTouchEvent picks the bar to drag on ACTION_DOWN and passes each vertical move step to
 * dragUpperBar or dragLowerBar. Those move a bar together with its icon and touch rectangles, and
 * getRange reads the bar positions back out.
 */
package com.melladex.puzzle.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.melladex.puzzle.R;

import app.image.ScreenUtil;

public class SubtitleView extends View {

    public Context hostContext;

    /**
     * Bar 2 px high, created by setBitmap at 80% of the image height; dragging keeps its top at or
     * below imageRect.top and its bottom at or above lowerBar.top.
     */
    public RectF upperBar;

    /**
     * Bar 2 px high that starts at 98% of the image height and is kept between upperBar.bottom and
     * imageRect.bottom while dragged.
     */
    public RectF lowerBar;

    /**
     * Square of half operateWidth just left of upperBar, centred on the bar's top edge; it moves
     * with the bar.
     */
    public RectF upperIconRect;

    public RectF lowerIconRect;

    /**
     * Square of full operateWidth in the left margin (x from 0), centred on upperBar's top; a
     * press inside it grabs the upper bar even outside the image band.
     */
    public RectF upperTouchRect;

    /**
     * Square of full operateWidth starting at lowerBar's right edge, centred on its top; a press
     * inside it grabs the lower bar.
     */
    public RectF lowerTouchRect;

    public Bitmap upperIconBitmap;

    public Bitmap lowerIconBitmap;

    public float downX;

    public float downY;

    /**
     * Y of the previous event; moves are measured from it, not from downY, so a step refused by
     * the drag limits is dropped rather than carried into later moves.
     */
    public float lastY;

    /**
     * Pixels added above and below a bar when judging a press in the image band; with 2 px bars
     * the grab zone is about 102 px tall, both ends exclusive.
     */
    public float touchTolerance = 50f;

    public int dragMode = 0;//1 upper  2 lower

    public Paint orangePaint;

    public Paint bluePaint;

    public Paint redStrokePaint;

    public Bitmap sourceBitmap;

    public int viewWidth;

    public int viewHeight;

    /**
     * viewWidth minus an operateWidth margin on each side; the image is fitted into this width,
     * and presses between the margins are matched to bars by y alone.
     */
    public int effectiveWidth;

    /**
     * 40dp in pixels, set in setBitmap; it is the side margin width, the touch square side, and
     * twice the icon side.
     */
    public int operateWidth;

    /**
     * Where sourceBitmap is drawn; it stays null until setBitmap's posted task runs, which
     * onTouchEvent and getRange check for.
     */
    public RectF imageRect;

    public SubtitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Tests only y, so onTouchEvent first limits x to the image band.
     */
    public boolean isNearUpperBar(float y) {

        if (y > upperBar.top - touchTolerance
                && y < upperBar.bottom + touchTolerance) {
            return true;
        }

        return false;
    }

    /**
     * Same test for the lower bar; onTouchEvent asks about the upper bar first, so where both
     * zones overlap the upper bar wins.
     */
    public boolean isNearLowerBar(float y) {

        if (y > lowerBar.top - touchTolerance
                && y < lowerBar.bottom + touchTolerance) {
            return true;
        }

        return false;
    }

    /**
     * Moves the upper bar by y pixels (negative is up) only if the whole step keeps it inside the
     * image top and above the lower bar. A step that would cross a limit is dropped, not clamped.
     * Example: top 400, imageRect.top 390 and y of -15 give 385 < 390, so nothing moves.
     */
    public final void dragUpperBar(float y){
        if (upperBar.top + y < imageRect.top){
            return;
        }

        if (upperBar.bottom + y > lowerBar.top){
            return;
        }

        // The icon and touch rectangles take the same step, so drawing and hit testing follow the
        // bar.
        upperBar.offset(0, y);
        upperIconRect.offset(0, y);
        upperTouchRect.offset(0, y);

    }

    /**
     * Mirrors dragUpperBar: the step is dropped if it would lift the top above upperBar.bottom or
     * push the bottom past imageRect.bottom.
     */
    public final void dragLowerBar(float y){
        if (lowerBar.top + y < upperBar.bottom){
            return;
        }

        if (lowerBar.bottom + y > imageRect.bottom){
            return;
        }
        lowerBar.offset(0, y);
        lowerIconRect.offset(0, y);
        lowerTouchRect.offset(0, y);
    }

    /**
     * Runs once from the constructor; it also stores the context that setBitmap's dp conversion
     * needs and decodes the two arrow icons drawn beside the bars.
     */
    public final void initPaints(Context context) {
        hostContext = context;
        orangePaint = new Paint();
        orangePaint.setDither(true);
        orangePaint.setAntiAlias(true);
        orangePaint.setStyle(Paint.Style.FILL);
        orangePaint.setColor(Color.parseColor("#FFB71D"));

        bluePaint = new Paint();
        bluePaint.setDither(true);
        bluePaint.setAntiAlias(true);
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setColor(Color.parseColor("#0080F7"));

        redStrokePaint = new Paint();
        redStrokePaint.setDither(true);
        redStrokePaint.setAntiAlias(true);
        redStrokePaint.setStyle(Paint.Style.STROKE);
        redStrokePaint.setColor(Color.RED);

        upperIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up);
        lowerIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up_1);

    }

    /**
     * Returns each bar's centre as a fraction of the image height, 0 at imageRect.top and 1 at its
     * bottom. Example: top 390, height 420 and a bar spanning 726..728 give (727 - 390) / 420 ≈
     * 0.802.
     */
    public float[] getRange(){
        if (imageRect == null){
            return null;
        }
        float[] range = new float[2];


        range[0] = 1.0f * ((upperBar.top + upperBar.bottom)/2f - imageRect.top) / imageRect.height();
        range[1] = 1.0f * ((lowerBar.top + lowerBar.bottom)/2f - imageRect.top) / imageRect.height();

        return range;
    }

    /**
     * Draws nothing until a bitmap is set; sourceBitmap and imageRect are assigned in the same
     * posted task, so both are ready together.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sourceBitmap == null){
            return;
        }

        canvas.drawBitmap(sourceBitmap, null, imageRect, null);

        canvas.drawRect(upperBar, redStrokePaint);
        canvas.drawRect(upperBar, orangePaint);

        canvas.drawRect(lowerBar, redStrokePaint);
        canvas.drawRect(lowerBar, bluePaint);

        canvas.drawBitmap(upperIconBitmap, null, upperIconRect, null);
        canvas.drawBitmap(lowerIconBitmap, null, lowerIconRect, null);

    }

    /**
     * Caches the measured size, which setBitmap's posted task reads to fit the image.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public boolean isInUpperTouchArea(float x, float y){
        if (upperTouchRect.contains(x, y)){
            return true;
        }

        return false;
    }

    public boolean isInLowerTouchArea(float x, float y){
        if (lowerTouchRect.contains(x, y)){
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until setBitmap's posted task has run there are no bars to drag.
        if (imageRect == null){
            return false;
        }
        float curX = event.getX();
        float curY = event.getY();

        // On a press strictly between the margins, a bar is chosen by y alone, upper first;
        // elsewhere only the side squares can choose one, and dragMode 0 makes later moves do
        // nothing.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = curX;
                downY = curY;

                //event in bar
                if (curX > operateWidth && curX < operateWidth + effectiveWidth){
                    if (isNearUpperBar(downY)){
                        dragMode = 1;
                    }else if (isNearLowerBar(downY)){
                        dragMode = 2;
                    }else {
                        dragMode = 0;
                    }
                }else if (isInUpperTouchArea(curX, curY)){
                    dragMode = 1;
                }else if (isInLowerTouchArea(curX, curY)){
                    dragMode = 2;
                }else {
                    dragMode = 0;
                }
                lastY = curY;
                break;

            case MotionEvent.ACTION_MOVE:

                // Finger step since the previous event; positive moves the bar down.
                float y = curY - lastY;

                if (dragMode == 1){
                    dragUpperBar(y);
                }else if (dragMode == 2){
                    dragLowerBar(y);
                }

                lastY = curY;

                break;

            default:
                break;
        }

        invalidate();

        // Returning true keeps the rest of the gesture coming to this view once the image exists.
        return true;
    }

    /**
     * The work is posted so it runs later on the UI thread with the cached size. The image keeps
     * its aspect ratio: one wider than the free area takes the full effectiveWidth, otherwise it
     * takes the full viewHeight.
     */
    public void setBitmap(Bitmap bitmap){

        post(new Runnable() {
            @Override
            public void run() {
                sourceBitmap = bitmap;

                float ratio = 1F * sourceBitmap.getWidth() / sourceBitmap.getHeight();

                //init width
                operateWidth = ScreenUtil.dp2px(hostContext, 40);
                effectiveWidth = viewWidth - 2 * operateWidth;
                Log.d("SubtitleView", "mOperateWidth:" + operateWidth);
                Log.d("SubtitleView", "mEffectiveWidth:" + effectiveWidth);

                float vRatio = 1F * effectiveWidth / viewHeight;

                int imageW;
                int imageH;
                // Example: viewWidth 1080 and operateWidth 120 give effectiveWidth 840, and
                // viewHeight 1200 gives vRatio 0.7. A 1000x500 bitmap has ratio 2 > 0.7, so it is
                // 840 by 420, and centring puts imageRect at (120, 390, 960, 810).
                if (ratio > vRatio){
                    imageW = effectiveWidth;
                    imageH = (int)(imageW / ratio);
                }else{
                    if (ratio < vRatio){
                        imageH = viewHeight;
                        imageW = (int)(imageH * ratio);
                    }else {
                        imageW = effectiveWidth;
                        imageH = viewHeight;
                    }
                }

                float imageX = (viewWidth - imageW)/2;
                float imageY = (viewHeight - imageH)/2;

                imageRect = new RectF(imageX, imageY, imageW + imageX, imageH + imageY);


                //init bars position
                if (upperBar == null){
                    upperBar = new RectF(imageRect.left, 0, imageRect.right, 2);
                    float start = imageRect.top + imageRect.height() * 0.8f;
                    upperBar.offset(0, start);
                }

                if (lowerBar == null){
                    lowerBar = new RectF(imageRect.left, 0, imageRect.right, 2);
                    float start = imageRect.top + imageRect.height() * 0.98f;
                    lowerBar.offset(0, start);
                }

                // Icon and touch rectangles are rebuilt on every call from the current bars: the
                // upper icon sits left of its bar, the lower one right of its bar, each centred on
                // the bar's top edge.
                upperIconRect = new RectF(0, 0, operateWidth/2, operateWidth/2);
                upperIconRect.offset(upperBar.left - operateWidth/2, upperBar.top - upperIconRect.height()/2f);
                upperTouchRect = new RectF(0, 0, operateWidth, operateWidth);
                upperTouchRect.offset(0, upperBar.top - upperTouchRect.height()/2f);

                lowerIconRect = new RectF(0, 0, operateWidth/2, operateWidth/2);
                lowerIconRect.offset(lowerBar.right, lowerBar.top - lowerIconRect.height()/2f);
                lowerTouchRect = new RectF(0, 0, operateWidth, operateWidth);
                lowerTouchRect.offset(lowerBar.right, lowerBar.top - lowerTouchRect.height()/2f);

                invalidate();
            }
        });
    }
}
