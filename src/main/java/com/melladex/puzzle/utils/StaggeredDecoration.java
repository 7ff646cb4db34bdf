/*
 * Adds spacing around items of a staggered grid. The constructor converts the dp gap to pixels
 * once. getItemOffsets gives items in span 0 half the gap on their right and items in any other
 * span half the gap on their left. Every item also gets the full gap below it, so two neighbouring
 * columns end up one full gap apart.
 */
package com.melladex.puzzle.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.image.ScreenUtil;

public class StaggeredDecoration extends RecyclerView.ItemDecoration {
    public int interval;
    public RecyclerView.Adapter mAdapter;

    /**
     * 构造器
     * @param intervalDp 每个item之间的间距（dp）
     */
    public StaggeredDecoration(RecyclerView.Adapter mAdapter, Context context, int intervalDp) {
        this.mAdapter = mAdapter;
        // Converted once here; for example, a 20 px interval gives 10 px on each inner side.
        this.interval = ScreenUtil.dpToPx(context, intervalDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The cast requires a StaggeredGridLayoutManager; any other layout manager's params would
        // throw ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)
                view.getLayoutParams();
        // 该view占第几列
        int columnIndex = layoutParams.getSpanIndex();
        this.mAdapter.getItemViewType(position);
        // With more than two spans, every span other than 0 gets only the left half-gap.
        if (columnIndex == 0) {
            outRect.right = interval / 2;
            outRect.bottom = interval;
        } else {
            outRect.left = interval / 2;
            outRect.bottom = interval;
        }
    }
}
