package app.puzzle.line;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PuzzleLineAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public int pieceCount;
    public PairListener callback;

    public void setPieceCount(int pieceCount) {
        this.pieceCount = pieceCount;
    }


    public void setCallback(PairListener callback) {
        this.callback = callback;
    }

    /**
     * Receives the action chosen in the item popup and the item position from the adapter.
     */
    public interface PairListener {
        void call(int action, int position);
    }
}
