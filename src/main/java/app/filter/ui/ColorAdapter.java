/*
 * Lists ColorItem entries as color cells with a selection indicator and reports the tapped color.
 * Selection state lives on the items themselves. A tap clears every item's flag, sets the tapped
 * one, then rebinds the whole list so each row's indicator follows its flag. The listener is
 * optional: with none set, taps still move the selection.
 */
package app.filter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.ColorItem;

import com.melladex.imageeditor.views.ColorView;
import com.melladex.puzzle.R;

import java.util.List;

/**
 * Adapter over ColorItem rows where selected marks the chosen color.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private LayoutInflater inflater;

    private Context context;

    /**
     * This may be null; getItemCount then returns 0, so no row is ever bound.
     */
    private List<ColorItem> items;

    private OnColorSelectedListener listener;

    public ColorAdapter(Context context, List<ColorItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface OnColorSelectedListener{
        void onColorSelected(int color);
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ColorViewHolder(inflater.inflate(R.layout.item_effect_recycler_view,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, final int position) {
        final ColorItem item = items.get(position);
        // Both branches set the visibility because a reused holder keeps whatever the previous row
        // left.
        if(item.selected){
            holder.indicator.setVisibility(View.VISIBLE);
        }
        else{
            holder.indicator.setVisibility(View.GONE);
        }
        holder.colorView.setBackgroundColor(item.color);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only the clicked item stays selected
                for (final ColorItem info : items) {
                    info.selected = false;
                }
                // For example, with three items where the second was selected, tapping the third
                // leaves only the third flagged true.
                item.selected = true;

                // A full refresh is used because the position of the previously selected row is
                // not tracked.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onColorSelected(item.color);
                }
            }
        });
    }

    public void setListener(OnColorSelectedListener l){
        this.listener = l;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder{

        ColorView colorView;
        ImageView indicator;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.colorView);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }
}
