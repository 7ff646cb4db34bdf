/*
 * Lists every filter in the array as a name and a preview, with no selection state, and reports
 * the tapped position to an OnIndexClickListener. Previews use the same cache folder and file
 * names as the other filter adapters. A cached PNG is shown straight away. A missing one is
 * rendered from the placeholder by a FilterSaveTask on this adapter's three-thread pool and shown
 * when the task ends.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.melladex.puzzle.R;
import com.melladex.imageeditor.modules.filter.FilterItemGenerator;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterIndexAdapter extends RecyclerView.Adapter<FilterIndexAdapter.FilterIndexViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public FilterItemGenerator.FilterEnum[] filters;
    public ExecutorService executor;
    public Bitmap placeholder;
    public OnIndexClickListener listener;

    public FilterIndexAdapter(Context ctx, FilterItemGenerator.FilterEnum[] filters) {
        this.context = ctx;
        this.filters = filters;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each adapter has its own pool, but renders from all pools still wait on the single lock
        // in FilterSaveTask.
        this.executor = Executors.newFixedThreadPool(3);

        // Loaded once from the asset icon_filter.png; every missing preview is rendered from this
        // same bitmap.
        this.placeholder = BitmapUtils.loadAsset(context, "icon_filter.png");
    }

    @NonNull
    @Override
    public FilterIndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter_index, parent, false);
        return new FilterIndexViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterIndexViewHolder holder, int position) {
        final FilterItemGenerator.FilterEnum filter = filters[position];
        holder.getNameView().setText(filter.getFilterName());

        // Uses the same path rule as FilterAdapter, so a preview rendered there is found here
        // without being rendered again.
        String path = this.context.getExternalFilesDir("").getAbsolutePath() + "/filters/" + filter.getFilterName() + ".png";
        File file = new File(path);
        // Any existing file counts as a finished preview; only a missing one starts a render.
        if(file.exists()) {
            RequestOptions options = new RequestOptions()
                                    .transform(new RoundedCornersTransformation(this.context, 4));
            // A cached preview loads through Glide directly; a freshly rendered one goes through
            // ImageLoader.
            Glide.with(this.context).load(path).apply(options).into(holder.getImageView());
        } else {
            FilterSaveTask task = new FilterSaveTask(filter, path, file);
            task.executeOnExecutor(executor, this.placeholder);

            // Set after the task starts; onPostExecute is posted to the main thread, so it runs
            // only after this bind returns and sees the callback.
            task.setCallback(new FilterSaveTask.Callback() {
                @Override
                public void call(String path) {
                    // The holder may have been rebound to another row meanwhile;
                    // then this preview is not its own.
                    if (holder.getAdapterPosition() != position) {
                        return;
                    }
                    RequestOptions options = new RequestOptions()
                            .transform(new RoundedCornersTransformation(getContext(), 4));
                    ImageLoader.getInstance().load(context, path, holder.getImageView(), options);
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured at bind time; a listener must be set before any tap.
                getListener().onIndexClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of a crash.
        return this.filters == null ? 0 : filters.length;
    }

    public void setListener(OnIndexClickListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return this.context;
    }

    public OnIndexClickListener getListener() {
        return this.listener;
    }

    public class FilterIndexViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView imageView;

        public FilterIndexViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per inflated row, so binding only sets their content.
            this.nameView = itemView.findViewById(R.id.filter_index_name);
            this.imageView = itemView.findViewById(R.id.filter_index_image);
        }

        public TextView getNameView() {
            return this.nameView;
        }
        public ImageView getImageView() {
            return this.imageView;
        }
    }

    public interface OnIndexClickListener {
        void onIndexClick(int index);
    }
}
