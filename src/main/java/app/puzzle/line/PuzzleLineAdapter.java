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
     * Receives a position and an int value from the adapter.
     */
    public interface PairListener {
        void call(int position, int value);
    }
}
