/*
 * Lets PuzzleView measure normally, then replaces the result with one side length, chosen from the
 * measure modes and sizes, for both width and height.
 */
package com.melladex.imageeditor.modules.puzzle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * A PuzzleView measured square, used for the layout previews in the lists.
 */
public class SquarePuzzleView extends PuzzleView {

    public SquarePuzzleView(Context context) {
        super(context);
    }

    public SquarePuzzleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquarePuzzleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        boolean exactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        // A fixed side decides; otherwise the smaller non-zero side.
        int side;
        // Example: an exact 300 width with a wrap height gives 300x300, whatever height the parent
        // offered.
        if (exactWidth && !exactHeight) {
            side = width;
        } else if (exactHeight && !exactWidth) {
            side = height;
        } else if (width == 0 || height == 0) {
            side = Math.max(width, height);
        } else {
            // If both sides are exact or neither is, the smaller side wins, e.g. 300x500 becomes
            // 300x300, even when that shrinks an exact side.
            side = Math.min(width, height);
        }
        setMeasuredDimension(side, side);
    }
}
