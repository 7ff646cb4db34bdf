/*
 * Lists RatioItem choices as rows with a title and a ClipView shape, and keeps the checked state
 * in the RatioItem objects themselves. A tap unchecks every item, checks the tapped one, tells the
 * OnItemSelectedListener and redraws all rows. The new look therefore comes from the next bind.
 */
package app.filter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.RatioItem;

import com.melladex.puzzle.R;
import com.melladex.imageeditor.views.ClipView;

import java.util.List;

public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.MaterialViewHolder> {
    public Context context;
    public List<RatioItem> items;
    public LayoutInflater inflater;
    public OnItemSelectedListener listener;

    public MaterialAdapter(Context context, List<RatioItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @NonNull
    @Override
    public MaterialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_material, parent, false);
        return new MaterialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialViewHolder holder, int position) {
        // The item is captured here so the click below checks this exact object.
        RatioItem layerInfo = items.get(position);

        // Checked rows get an 18sp dark bold title and a selected ClipView, others a 16sp grey
        // regular title. Each branch sets all four properties, so a recycled row never keeps the
        // other style.
        if(layerInfo.isChecked()) {
            holder.getTitle().setTextSize(18);
            holder.getTitle().setTextColor(Color.parseColor("#333333"));
            holder.getTitle().getPaint().setFakeBoldText(true);
            holder.getClipView().setSelected(true);
        } else {
            holder.getTitle().setTextColor(Color.parseColor("#999999"));
            holder.getTitle().setTextSize(16);
            holder.getTitle().getPaint().setFakeBoldText(false);
            holder.getClipView().setSelected(false);
        }
        // Chosen by position, not by item: whichever item is first gets ratio -1, and its own
        // scale is ignored.
        if (position == 0) {
            holder.getClipView().setRatio(-1);
        } else {
            holder.getClipView().setRatio(layerInfo.getScale());
        }
        holder.getTitle().setText(layerInfo.getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all before setting one leaves exactly one checked item, whatever the
                // list held before.
                for (RatioItem layer : items) {
                    layer.setChecked(false);
                }
                layerInfo.setChecked(true);
                // The listener must be set; it runs before the redraw is requested.
                getListener().onItemSelected(layerInfo);
                notifyDataSetChanged();
            }
        });
    }



    @Override
    public int getItemCount() {
        // items must not be null.
        return this.items.size();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public OnItemSelectedListener getListener() {
        return this.listener;
    }



    public class MaterialViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ClipView clipView;

        public MaterialViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both views are looked up once per inflated row.
            this.title = itemView.findViewById(R.id.material_title);
            this.clipView = itemView.findViewById(R.id.clip_view);
        }

        public TextView getTitle() {
            return title;
        }
        public ClipView getClipView() {
            return this.clipView;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RatioItem layerInfo);
    }
}
