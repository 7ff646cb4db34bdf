/*
 * A PointF tied to the two slant lines that cross at it, so that its x and y can be recomputed
 * whenever those lines move.
 */
package com.melladex.imageeditor.modules.puzzle.slant;

import android.graphics.PointF;

import app.imaging.editor.core.puzzle.slant.SlantLine;
import app.imaging.editor.core.puzzle.slant.SlantUtils;

/**
 * 坐标点,英文翻译 "交叉点"
 */
public class CrossoverPointF extends PointF {

    public SlantLine lineA;
    public SlantLine lineB;

    public CrossoverPointF() {
    }

    public CrossoverPointF(SlantLine lineA, SlantLine lineB) {
        this.lineA = lineA;
        this.lineB = lineB;
    }

    public CrossoverPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 更新其位置
     */
    public void update() {
        // Points built with the no-argument or x/y constructors have no lines, so update leaves
        // their coordinates unchanged.
        if (lineA != null && lineB != null) {
            SlantUtils.intersectionOfLines(this, lineA, lineB);
        }

    }
}
