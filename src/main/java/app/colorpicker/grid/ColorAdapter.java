/*
 * Feeds a RecyclerView with colour swatches from a list of ColorItem objects. A tap clears every
 * item's flag, sets the tapped one and reports its position and colour to OnColorSelectedListener.
 * It then rebinds the whole list, so after any tap exactly one swatch shows its check image.
 */
package app.colorpicker.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.puzzle.R;
import com.melladex.imageeditor.views.ColorView;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * The caller's list reference is kept, and selection flags are written straight into these
     * items.
     */
    public List<ColorItem> items;
    public Context context;
    public LayoutInflater inflater;
    public OnColorSelectedListener listener;

    public ColorAdapter(List<ColorItem> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dialog_color_picker, parent, false);

        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, final int position) {
        final ColorItem item = items.get(position);

        // the image marks the selected color
        if (item.selected)
            holder.imageView.setVisibility(View.VISIBLE);
        else
            holder.imageView.setVisibility(View.GONE);

        holder.colorView.setBackgroundColor(item.color);

        // The position is captured at bind time. Because every tap is followed by
        // notifyDataSetChanged, which rebinds all rows, the captured positions stay current while
        // the list is unchanged.
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ColorItem other : items){
                    other.selected = false;
                }
                item.selected = true;
                // setListener must be called before any swatch is tapped, since the listener is
                // used here without a check.
                listener.onColorSelected(position, item.color);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public ColorView colorView;
        public ImageView imageView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.view_item_dialog_color_picker);
            imageView = itemView.findViewById(R.id.img_item_dialog_color_picker);
        }
    }

    /**
     * selected controls the check image's visibility in onBindViewHolder; its default of false
     * hides the image.
     */
    public static class ColorItem{
        public int color;
        public boolean selected;
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectedListener{
        void onColorSelected(int position, int color);
    }
}
