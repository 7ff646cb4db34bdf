/*
 * Adds a 50 dp right offset to every RecyclerView item except the last, giving gaps between items
 * but none after the final one.
 */
package app.recycler.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.ScreenUtil;

import com.melladex.puzzle.base.BaseApplication;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int tot = parent.getAdapter().getItemCount();
        // getChildAdapterPosition returns -1 for a view no longer in the adapter. Such a view gets
        // the gap.
        if (parent.getChildAdapterPosition(view) == tot - 1) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, ScreenUtil.dp2px(BaseApplication.appContext, 50), 0);
        }
    }
}
