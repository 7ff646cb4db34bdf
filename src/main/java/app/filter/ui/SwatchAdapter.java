/*
 * Shows a fixed int array of colors as swatches and reports the tapped color to a listener. No
 * selection state is kept. Each bind paints the swatch and installs a click handler that reads the
 * color at that position. A null array gives an empty list.
 */
package app.filter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.imageeditor.views.ColorView;
import com.melladex.puzzle.R;

public class SwatchAdapter extends RecyclerView.Adapter<SwatchAdapter.SwatchViewHolder> {

    private Context context;
    private int[] colors;
    private LayoutInflater inflater;
    private OnSwatchSelectedListener listener;

    public SwatchAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public interface OnSwatchSelectedListener{
        void onSwatchSelected(int color);
    }

    @NonNull
    @Override
    public SwatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SwatchViewHolder(inflater.inflate(R.layout.item_view_veffect_mode,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchViewHolder holder, final int position) {

        // Each entry is used directly as the background color int.
        holder.swatchView.setBackgroundColor(colors[position]);

        holder.swatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. The adapter never replaces colors, so it
                // indexes the same array it was built with. The listener is called without a null
                // check, so setListener must run before any tap.
                listener.onSwatchSelected(colors[position]);
            }
        });
    }

    public void setListener(OnSwatchSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors != null?colors.length:0;
    }

    public class SwatchViewHolder extends RecyclerView.ViewHolder{

        ColorView swatchView;

        public SwatchViewHolder(@NonNull View itemView) {
            super(itemView);
            swatchView = itemView.findViewById(R.id.swatchTextView);
        }
    }
}
