/*
 * Lists every puzzle layout the factory supplies for one piece count, each drawn as a
 * non-touchable preview with accent-colored lines. The layout list is fetched once in the
 * constructor, so the adapter stays fixed to that piece count. A tap on a row sends the piece
 * count and the row position to the OnLayoutClickListener.
 */
package app.puzzle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.puzzle.R;
import com.melladex.imageeditor.modules.puzzle.SquarePuzzleView;

import app.puzzle.layout.PuzzleLayout;
import app.puzzle.layout.PuzzleLayoutFactory;

import java.util.List;

public class SquarePuzzleAdapter extends RecyclerView.Adapter<SquarePuzzleAdapter.PuzzleViewHolder> {
    public Context  context;
     public    List<PuzzleLayout> layouts;
    public int pieceCount;
    public LayoutInflater inflater;
    public OnLayoutClickListener listener;

    public SquarePuzzleAdapter(Context context, int pieceCount) {
        this.context = context;
        this.pieceCount = pieceCount;
        // Computed only here; changing pieceCount afterwards does not reload the list.
        layouts= PuzzleLayoutFactory.getLayouts(pieceCount);
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // A null list from the factory is treated as empty.
        return layouts==null?0:layouts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PuzzleViewHolder holder, int position) {
        PuzzleLayout layout=layouts.get(position);
        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setLineColor(context.getResources().getColor(R.color.colorAccent));
        holder.puzzleView.setNeedDrawOuterLine(true);
        holder.puzzleView.setTouchEnable(false);
        holder.puzzleView.setPuzzleLayout(layout);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener must be set before any row is tapped, because it is called without
                // a null check. The position passed is the bound one, so the caller can index the
                // same factory list with it.
                listener.onLayoutClick(pieceCount,position);
            }
        });

    }

    @NonNull
    @Override
    public PuzzleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PuzzleViewHolder(inflater.inflate(R.layout.item_puzzle_list,parent,false));
    }

    public class PuzzleViewHolder extends RecyclerView.ViewHolder{
        public SquarePuzzleView puzzleView;
        public   View selectionView;

        public PuzzleViewHolder(@NonNull View itemView) {
            super(itemView);
            puzzleView=itemView.findViewById(R.id.puzzle_item_puzzle_list);
            selectionView=itemView.findViewById(R.id.border_item_puzzle_list);
        }


    }


    public void setListener(OnLayoutClickListener listener) {
        this.listener = listener;
    }

    public interface OnLayoutClickListener{
        void onLayoutClick(int pieceCount,int position);
    }
}
