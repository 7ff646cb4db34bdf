/*
 * Shows BitmapCompressTypeBean entries as rows of text in a RecyclerView and tells an
 * OnItemClickListener which position was tapped. Each row comes from item_bitmap_type and shows
 * the entry's type. The list given to the constructor is held by reference and read on every bind
 * and count.
 */
package app.filter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xinlan.imageeditlibrary.dragon.BitmapCompressTypeBean;
import com.melladex.puzzle.R;

import java.util.List;

public class CompressTypeAdapter extends RecyclerView.Adapter<CompressTypeAdapter.CompressTypeViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List<BitmapCompressTypeBean> items;
    public OnItemClickListener listener;

    public CompressTypeAdapter(Context context, List<BitmapCompressTypeBean> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CompressTypeAdapter.OnItemClickListener getListener() {
        return this.listener;
    }

    @Override
    public void onBindViewHolder(@NonNull CompressTypeViewHolder holder, int position) {
        holder.getText().setText(this.items.get(position).getType());
        // Only the text view takes the tap; touches elsewhere in the row are not handled here.
        holder.getText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; setListener must have been called
                // before any tap.
                CompressTypeAdapter.this.getListener().onItemClick(position);
            }
        });
    }

    @Override
    @NonNull
    public CompressTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_bitmap_type, parent, false);
        return new CompressTypeViewHolder(view);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list shows no rows.
        return this.items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class CompressTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public CompressTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            // The title view is looked up once per inflated row, so binding only sets its text and
            // listener.
            this.text = itemView.findViewById(R.id.bitmap_type_title);
        }

        public TextView getText() {
            return this.text;
        }
    }
}
