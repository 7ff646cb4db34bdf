/*
 * Shows a list of ImageBean items as images, one row per bean, loading each bean's path into the
 * row's image view with Glide. The inflater is obtained once from the context in the constructor
 * and reused for every row. The list is kept as passed rather than copied, so changes the caller
 * makes to it appear once the adapter is notified.
 */
package app.puzzle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melladex.puzzle.R;
import com.melladex.puzzle.bean.ImageBean;

import java.util.List;

public class ImageBeanAdapter extends RecyclerView.Adapter<ImageBeanAdapter.ImageBeanViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List<ImageBean> images;
    public ImageBeanAdapter(Context context, List<ImageBean> images ) {
        this.context = context;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.images=images;
    }

    @NonNull
    @Override
    public ImageBeanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageBeanViewHolder(inflater.inflate(R.layout.item_image_bean, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageBeanViewHolder holder, int position) {
        ImageBean bean=images.get(position);
        Glide.with(context).load(bean.path).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the view shows no rows instead of failing.
        return images==null?0:images.size();
    }



    public class ImageBeanViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;

        public ImageBeanViewHolder( @NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.img_item_vertical_preview);
        }
    }
}
