/*
 * Shows a fixed palette of 28 colour swatches and reports the tapped colour to an optional
 * listener. No selection state is kept, so every tap is delivered.
 */
package app.puzzle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.puzzle.R;

public class PuzzleColorAdapter extends RecyclerView.Adapter<PuzzleColorAdapter.ColorViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Opaque ARGB values in display order: the adapter position indexes this array, and its length
     * is the item count.
     */
    private int[] colors = new int[]{
            Color.WHITE, 0xFF343434, 0xFFD7D7D7, 0xFFEB1D21, 0xFFE333A3, 0xFF933CDD, 0xFF403CDD, 0xFF4A7AE7,
            0xFF39ACEE, 0xFF33E6E4, 0xFF4EE6A4, 0xFF89D460, 0xFFF0E91E, 0xFFFFC435, 0xFFFFA235, 0xFFFF7835,
            0xFFFF4335, 0xFFDF9696, 0xFFECCFAD, 0xFFC4E0B1, 0xFFB4EAD2, 0xFFAAD7E7, 0xFFA1ABE1, 0xFFE8B8EE,
            0xFFEDA9BC, 0xFFDD9CED, 0xFFC0D1F7, 0xFFF9E7CD
    };

    public PuzzleColorAdapter(Context context) {
        this.context  = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder
        View view = inflater.inflate(R.layout.item_puzzle_color,parent,false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        final int color = colors[position];
        // White, the first entry, gets an extra mark. Every other colour hides it, which also
        // resets recycled holders.
        if (color == Color.WHITE){
            holder.whiteMark.setVisibility(View.VISIBLE);
        }else {
            holder.whiteMark.setVisibility(View.GONE);
        }
        holder.swatchView.setBackgroundColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (listener != null){
                    listener.onColorSelected(color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        View swatchView;
        View whiteMark;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            swatchView = itemView.findViewById(R.id.removable);
            whiteMark = itemView.findViewById(R.id.white_mark);
        }
    }

    private OnColorSelectListener listener;

    public void setListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the ARGB int of the tapped swatch.
     */
    public interface OnColorSelectListener{
        void onColorSelected(int color);
    }

}
