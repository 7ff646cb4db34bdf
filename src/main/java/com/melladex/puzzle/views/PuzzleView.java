/*
 * Hosts a PuzzleLine that does its own drawing and touch handling. setupPuzzle picks a horizontal
 * or vertical line by type and passes the view's current measured size, so it is meant to run
 * after measurement, when that size is no longer 0. The line asks for redraws through the renderer
 * callback. onDraw and onTouchEvent forward to the line when one exists, and clearPuzzle forwards
 * clear.
 */
package com.melladex.puzzle.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.puzzle.line.BasePuzzleLine;
import app.puzzle.line.PuzzleHorizontalLine;
import app.puzzle.line.PuzzleLine;
import app.puzzle.line.PuzzleVerticalLine;

import com.melladex.puzzle.bean.PuzzleBean;

/**
 * 大图预览
 */
public class PuzzleView extends View {

    public PuzzleLine puzzleLine;

    public PuzzleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLine != null) {
            puzzleLine.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setupPuzzle(int type, PuzzleBean top, PuzzleBean bottom) {
        // Types 0 and 2 give the horizontal line; any other type gives the vertical one, the same
        // mapping GuideView uses for mode.
        if (type == 0 || type == 2) {
            // 上下
            puzzleLine = new PuzzleHorizontalLine(getContext(), getMeasuredWidth(), getMeasuredHeight(), top, bottom);
        } else {
            // 左右
            puzzleLine = new PuzzleVerticalLine(getContext(), getMeasuredWidth(), getMeasuredHeight(), top, bottom);
        }
        // The line requests redraws through this callback.
        puzzleLine.setRenderer(new BasePuzzleLine.Renderer() {
            @Override
            public void render() {
                invalidate();
            }
        });
        // init runs after the renderer is attached, so any render it triggers reaches invalidate.
        puzzleLine.init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a line, touches are not consumed.
        if (this.puzzleLine == null) {
            return false;
        }
        return this.puzzleLine.onTouchEvent(event);
    }

    /**
     * The line stays assigned after clear, so drawing and touches still go to it.
     */
    public void clearPuzzle() {
        if (this.puzzleLine != null) {
            this.puzzleLine.clear();
        }
    }
}
