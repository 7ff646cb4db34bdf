/*
 * Adds a fixed inset of 5 pixels on every side of each RecyclerView item, so neighbouring items
 * end up 10 pixels apart.
 */
package app.imageutil;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public SpacingItemDecoration() {
        super();
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The value is in raw pixels, not dp, so the visible gap shrinks on denser screens.
        final int spacing = 5;
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
