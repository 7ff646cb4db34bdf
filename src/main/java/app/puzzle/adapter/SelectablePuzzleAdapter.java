/*
 * Lists PuzzleLayout previews as a single-choice picker, drawing each layout in a SquarePuzzleView
 * with touch turned off and giving the row at selectedIndex a different line color. Tapping
 * another row, when a listener is set, moves the selection, reports the layout's kind and index
 * through OnPuzzleSelectListener, and redraws every row. selectPosition moves the selection from
 * code without calling the listener.
 */
package app.puzzle.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.puzzle.layout.PuzzleLayout;
import app.puzzle.layout.impl.bordered.BorderedPuzzleLayout;
import app.puzzle.layout.CustomPuzzleLayout;

import com.melladex.imageeditor.modules.puzzle.SquarePuzzleView;
import com.melladex.puzzle.R;

import java.util.ArrayList;
import java.util.List;

public class SelectablePuzzleAdapter extends RecyclerView.Adapter<SelectablePuzzleAdapter.SelectablePuzzleViewHolder> {
    public List<PuzzleLayout> items=new ArrayList<>();
    /**
     * Position of the highlighted row, starting at the first row; it is not checked against the
     * list size, so a value past the end highlights nothing.
     */
    public int selectedIndex=0;
    public OnPuzzleSelectListener listener;

    public void setItems(List<PuzzleLayout> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public SelectablePuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectable_puzzle,parent,false);
        return new SelectablePuzzleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectablePuzzleViewHolder holder, int position) {
        PuzzleLayout layout=items.get(position);
        // Both branches hide the overlay, so only the line color marks the selected row.
        if (selectedIndex==position){
            holder.overlayView.setVisibility(View.GONE);
            holder.puzzleView.setLineColor(Color.parseColor("#F5C539"));
        }else {
            holder.overlayView.setVisibility(View.GONE);
            holder.puzzleView.setLineColor(Color.parseColor("#999999"));
        }
        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setNeedDrawOuterLine(true);
        holder.puzzleView.setTouchEnable(false);
        holder.puzzleView.setPuzzleLayout(layout);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so the listener is not
                // called twice for the same choice.
                if (selectedIndex==position)return;
                // Without a listener the tap is ignored entirely, and the selection does not move
                // either.
                if (listener != null) {
                    int type = 0;
                    int value = 0;
                    // Layouts of any other class report type 0 and value 0. For example, a
                    // CustomPuzzleLayout whose getLayoutIndex returns 4 reports (1, 4).
                    if(layout instanceof BorderedPuzzleLayout){
                        type=0;
                        value=((BorderedPuzzleLayout)layout).getLayoutIndex();
                    }else if(layout instanceof CustomPuzzleLayout){
                        type=1;
                        value=((CustomPuzzleLayout)layout).getLayoutIndex();
                    }
                    // The new index is stored before notifyDataSetChanged, so the rebind recolors
                    // both the previously selected row and this one.
                    selectedIndex = position;
                    listener.onPuzzleSelected(type, value);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }



    /**
     * Moves the highlight without calling the listener, for setting the selection from code.
     */
    public void selectPosition(int position){
        selectedIndex=position;
        notifyDataSetChanged();
    }

    public void setListener(OnPuzzleSelectListener listener) {
        this.listener = listener;
    }

    public interface OnPuzzleSelectListener{
        /**
         *
         * @param type 0 for a bordered layout, 1 for a custom layout
         * @param value the index of the layout within its type
         */
        void onPuzzleSelected(int type,int value);
    }

    public static class SelectablePuzzleViewHolder extends RecyclerView.ViewHolder {
        public SquarePuzzleView puzzleView;
        public View overlayView;
        public SelectablePuzzleViewHolder(View itemView) {
            super(itemView);
            puzzleView = itemView.findViewById(R.id.puzzle);
            overlayView = itemView.findViewById(R.id.m_selector);
        }
    }
}
