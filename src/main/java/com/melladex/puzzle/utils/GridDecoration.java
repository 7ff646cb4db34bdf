/*
 * Gives every RecyclerView item the same spacing on all four sides. The dp values are converted to
 * pixels once, in the constructor.
 */
package com.melladex.puzzle.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ScreenUtil;

/**
 * 网格间距，水平与垂直间距单位为 dp
 */
public class GridDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public GridDecoration(Context context, int horizontalDp, int verticalDp) {
        horizontal = ScreenUtil.dpToPx(context, horizontalDp);
        vertical = ScreenUtil.dpToPx(context, verticalDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each side gets half the gap, so two neighbours add up to the full gap. For example, 10
        // px horizontal gives 5 px per item and 10 px between items, but only 5 px at the outer
        // edges. Odd values lose a pixel: 7 gives 3 + 3.
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
    }
}
