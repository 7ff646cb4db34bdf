/*
 * Lists filters in a RecyclerView with a preview, a name and a selection mark, and reports taps to
 * an OnFilterClickListener. Each preview is cached as a PNG named after the filter under the app's
 * external files folder. A cached file is loaded at once with rounded corners. A missing one is
 * rendered from the placeholder by a FilterSaveTask on this adapter's thread pool and loaded when
 * the task ends. Selection lives in the isSelected flag of each filter object; a tap sets it on
 * the tapped filter only, redraws every row and then calls the listener.
 */
package app.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.BitmapUtils;
import app.imageutil.ImageLoader;
import app.imageutil.RoundedCornersTransformation;
import app.filter.task.FilterSaveTask;

import com.bumptech.glide.request.RequestOptions;

import com.melladex.puzzle.R;
import com.melladex.imageeditor.modules.filter.FilterItemGenerator;
import com.melladex.imageeditor.views.RoundCornerView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public FilterItemGenerator.FilterEnum[] filters;
    public OnFilterClickListener listener;
    /**
     * Three threads per adapter, yet FilterSaveTask still renders only one preview at a time
     * across all pools.
     */
    public final ExecutorService executor;
    /**
     * Every preview is rendered from this one bitmap, loaded from the asset icon_filter.png in the
     * constructor.
     */
    public Bitmap placeholder;

    public FilterAdapter(Context context, FilterItemGenerator.FilterEnum[] filters) {
        this.context = context;
        this.filters = filters;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        executor = Executors.newFixedThreadPool(3);

        this.placeholder = BitmapUtils.loadAsset(context, "icon_filter.png");
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        FilterItemGenerator.FilterEnum filter = filters[position];
        holder.getNameView().setText(filter.getFilterName());
        // A filter named Warm maps to filters/Warm.png in the external files folder; the other
        // filter adapters build paths the same way, so they share cached previews.
        String path = this.context.getExternalFilesDir("").getAbsolutePath() + "/filters/" + filter.getFilterName() + ".png";
        File file = new File(path);
        // Rendering happens only when the file is missing, so each preview is produced once and
        // then reused on later binds.
        if (file.exists()) {
            RequestOptions op = new RequestOptions().transform(new RoundedCornersTransformation(this.context, 4));
            ImageLoader.getInstance().load(context, path, holder.getImageView(), op);
        } else {
            FilterSaveTask task = new FilterSaveTask(filter, path, file);
            task.executeOnExecutor(executor, this.placeholder);
            // The callback is set after the task starts but is still in place in time:
            // onPostExecute is posted to the main thread and cannot run until this bind returns.
            task.setCallback(new FilterSaveTask.Callback() {
                @Override
                public void call(String path) {
                    // The holder may have been rebound to another row meanwhile;
                    // then this preview is not its own.
                    if (holder.getAdapterPosition() != position) {
                        return;
                    }
                    RequestOptions op = new RequestOptions().transform(new RoundedCornersTransformation(getContext(), 4));
                    ImageLoader.getInstance().load(context, path, holder.getImageView(), op);
                }
            });
        }
        // Both the frame and the mark are set in every branch, so a recycled holder never keeps
        // another row's selection look.
        holder.getRoundView().setSelected(filter.isSelected);
        if (filter.isSelected) {
            holder.getSelectedMark().setVisibility(View.VISIBLE);
        } else {
            holder.getSelectedMark().setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by identity, so only the tapped object ends up selected even if two
                // filters share a name.
                for (FilterItemGenerator.FilterEnum item : getFilters()) {
                    if (item == filter) {
                        item.isSelected = true;
                    } else {
                        item.isSelected = false;
                    }
                }
                notifyDataSetChanged();
                // The listener must be set before rows are tapped; it is called after the redraw
                // has been requested.
                getListener().onFilterClick(filter);
            }
        });
    }

    /**
     * filters must hold at least 15 entries, because onBindViewHolder indexes it directly for
     * positions 0 to 14.
     */
    @Override
    public int getItemCount() {
        // Only the first 15 filters are listed
        return this.filters != null ? 15 : 0;
    }

    public Context getContext() {
        return this.context;
    }

    public void setListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    public OnFilterClickListener getListener() {
        return this.listener;
    }

    public FilterItemGenerator.FilterEnum[] getFilters() {
        return this.filters;
    }

    /**
     * Selects by getFilterIndex value, not by array position. An index that no filter has clears
     * the selection, and duplicate index values select several filters.
     */
    public void setSelectedIndex(int index) {
        for (FilterItemGenerator.FilterEnum filter : this.filters) {
            if (filter.getFilterIndex() == index) {
                filter.isSelected = true;
            } else {
                filter.isSelected = false;
            }
        }
        this.notifyDataSetChanged();
    }


    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RoundCornerView roundView;
        public ImageView imageView;
        public ImageView selectedMark;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.filter_name);
            this.roundView = itemView.findViewById(R.id.filter_round_view);
            this.imageView = itemView.findViewById(R.id.filter_image);
            this.selectedMark = itemView.findViewById(R.id.filter_selected_mark);
        }

        public TextView getNameView() {
            return nameView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public RoundCornerView getRoundView() {
            return this.roundView;
        }
        public ImageView getSelectedMark() {
            return this.selectedMark;
        }
    }

    public interface OnFilterClickListener {
        void onFilterClick(FilterItemGenerator.FilterEnum filter);
    }
}
