/*
 * Spaces grid items using pixel values, not dp. Every item gets half the gap on its left and
 * right, and items past the first row get half the gap above.
 */
package com.melladex.puzzle.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表的间距：每列左右各留出一半间距，首行之下的行留出上间距
 */
public class MosaicDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int space;

    /**
     * context is not used; space is taken as pixels.
     */
    public MosaicDecoration(Context context, int spanCount, int space) {
        this.spanCount = spanCount;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = space / 2;
        outRect.right = space / 2;
        // Positions below spanCount form the first row. For example, with 3 columns and space 12,
        // items 0–2 get top 0 and item 3 gets 6. No bottom offset is set, so rows are only half
        // the space apart.
        outRect.top = position >= spanCount ? space / 2 : 0;
    }
}
