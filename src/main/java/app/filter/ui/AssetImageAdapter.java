/*
 * Shows asset images as thumbnails and, on a tap, hands a Bitmap of the tapped asset to a
 * listener. Glide draws each row straight from the asset URI. The click path decodes the full
 * asset with BitmapFactory only when the item's cached thumbnail is null or recycled, then stores
 * it back on the ThumbnailInfo before passing it on. The click path calls the listener directly,
 * so setListener has to run before the first tap. setItems swaps the list and redraws every row.
 */
package app.filter.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.ThumbnailInfo;
import app.image.IoUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melladex.puzzle.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AssetImageAdapter extends RecyclerView.Adapter<AssetImageAdapter.ImageViewHolder>{

    private Context context;

    private LayoutInflater inflater;

    /**
     * Each name is a path relative to the assets folder, and each thumbnail field doubles as a
     * decode cache that the first tap fills.
     */
    private List<ThumbnailInfo> items;

    private OnBitmapSelectedListener listener;

    public AssetImageAdapter(List<ThumbnailInfo> items, Context context) {
        this.context = context;
        // The inflater is looked up once here and reused by every onCreateViewHolder call.
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;

    }

    public interface OnBitmapSelectedListener{
        void call(Bitmap bitmap);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.item_thumbnail_2,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // clear the image left over from the previous binding of this holder
        holder.imageView.setImageBitmap(null);
        final ThumbnailInfo thumbnailInfo = items.get(position);
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        builder.load("file:///android_asset/"+thumbnailInfo.name)
                .into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap img = thumbnailInfo.thumbnail;
                // A recycled bitmap can no longer be drawn, so it is handled like a missing cache
                // entry and decoded again.
                if(img == null || img.isRecycled()){
                    // decode the full bitmap from assets and cache it on the item
                    final AssetManager assets = context.getAssets();
                    InputStream istr = null;
                    try {
                        istr = assets.open(thumbnailInfo.name, AssetManager.ACCESS_RANDOM);
                        // If the data cannot be decoded, this yields null, which is cached and
                        // passed on, so the next tap tries to decode again.
                        img = BitmapFactory.decodeStream(istr);
                        thumbnailInfo.thumbnail = img;
                        listener.call(thumbnailInfo.thumbnail);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block closes the stream on both the success path and the
                        // failure path.
                        IoUtils.close(istr);
                    }
                }
                else
                    listener.call(thumbnailInfo.thumbnail);
            }
        });
    }

    public void setListener(OnBitmapSelectedListener l){
        this.listener = l;
    }

    public void setItems(List<ThumbnailInfo> infoList){
        items = infoList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count follows whichever list setItems installed last.
        return items.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder looks up the ImageView once, so binding does not search the row's views
            // each time.
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
