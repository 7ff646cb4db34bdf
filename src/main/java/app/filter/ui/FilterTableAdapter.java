/*
 * Shows FilterTable entries as preview images only and reports the tapped entry's filter name to
 * an OnTableClickListener. Previews share the cache folder and naming rule of the other filter
 * adapters. For a missing preview, the filter that renders it is found by comparing names without
 * regard to case against the array given by setFilters, and a FilterSaveTask renders it from the
 * placeholder. So setFilters must come before any bind that finds a preview missing. setTables
 * swaps the list and redraws; setFilters does not redraw.
 */
package app.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.BitmapUtils;
import app.imageutil.ImageLoader;
import app.imageutil.RoundedCornersTransformation;
import app.filter.task.FilterSaveTask;

import com.bumptech.glide.request.RequestOptions;

import com.melladex.puzzle.R;
import com.melladex.imageeditor.modules.filter.FilterItemGenerator;
import com.melladex.imageeditor.modules.filter.FilterTable;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterTableAdapter extends RecyclerView.Adapter<FilterTableAdapter.FilterTableViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List<FilterTable> tables;
    /**
     * Used only to find the filter behind a table whose preview is missing; null until setFilters
     * is called.
     */
    public FilterItemGenerator.FilterEnum[] filters;
    public OnTableClickListener listener;
    public ExecutorService executor;
    public Bitmap placeholder;

    public FilterTableAdapter(Context ctx, List<FilterTable> tables) {
        this.context = ctx;
        this.tables = tables;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.executor = Executors.newFixedThreadPool(3);
        this.placeholder = BitmapUtils.loadAsset(this.context, "icon_filter.png");

    }

    @NonNull
    @Override
    public FilterTableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_filter_table, parent, false);
        return new FilterTableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterTableViewHolder holder, int position) {
        final FilterTable table = this.tables.get(position);
        // The file is named after the table's name, not the matched filter's. For example, a table
        // named Warm matched with a filter named warm renders into Warm.png.
        String path = this.context.getExternalFilesDir("").getAbsolutePath() + "/filters/" + table.getFilterName() + ".png";
        final File file = new File(path);
        if(file.exists()) {
            RequestOptions options = new RequestOptions().transform(new RoundedCornersTransformation(this.context, 4));
            ImageLoader.getInstance().load(this.context, path, holder.getImageView(), options);
        } else {
            // If no name matches, nothing is rendered or loaded for this row.
            for(final FilterItemGenerator.FilterEnum filter : filters) {
                if (filter.getFilterName().equalsIgnoreCase(table.getFilterName())) {
                    FilterSaveTask task = new FilterSaveTask(filter, path, file);
                    task.executeOnExecutor(executor, placeholder);
                    // The task starts before the callback is set; this still works because
                    // onPostExecute is posted to the main thread and runs after this bind returns.
                    task.setCallback(new FilterSaveTask.Callback() {
                        @Override
                        public void call(String path) {
                            // The holder may have been rebound to another row meanwhile;
                            // then this preview is not its own.
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            RequestOptions options = new RequestOptions().transform(new RoundedCornersTransformation(getContext(), 4));
                            ImageLoader.getInstance().load(context, path, holder.getImageView(), options);
                        }
                    });
                }
            }

        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the table's filter name, not its position; the listener must be set
                // before any tap.
                getListener().onTableClick(table.getFilterName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return this.tables == null ? 0 : this.tables.size();
    }

    public void setListener(OnTableClickListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return this.context;
    }

    public OnTableClickListener getListener() {
        return this.listener;
    }

    /**
     * Takes effect at the next bind, since the rows are not redrawn here.
     */
    public void setFilters(FilterItemGenerator.FilterEnum[] filters) {
        this.filters = filters;
    }

    /**
     * Holds the new list as given and redraws every row.
     */
    public void setTables(List<FilterTable> tables) {
        this.tables = tables;
        notifyDataSetChanged();
    }

    public class FilterTableViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public FilterTableViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.filter_table_image);
        }

        public ImageView getImageView() {
            return imageView;
        }
    }

    public interface OnTableClickListener {
        void onTableClick(String table);
    }
}
