/*
 * Shows PuzzleBean items in one of two row layouts, chosen for the whole adapter by the
 * layoutStyle given at construction. Binding loads each bean's image path with Glide, except for
 * beans flagged as big pictures, which show a bundled default picture instead.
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
import com.melladex.puzzle.bean.PuzzleBean;

import java.util.List;

public class PuzzleBeanAdapter extends RecyclerView.Adapter<PuzzleBeanAdapter.PuzzleBeanViewHolder> {
    public Context context;
    public List<PuzzleBean> beans;
    public LayoutInflater inflater;
    /**
     * 0 picks the vertical row layout; any other value picks the horizontal one.
     */
    public int layoutStyle;

    public PuzzleBeanAdapter(Context context, List<PuzzleBean> beans, int layoutStyle) {
        this.context = context;
        this.beans = beans;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutStyle=layoutStyle;
    }

    @NonNull
    @Override
    public PuzzleBeanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same layout, since the choice depends only on layoutStyle and
        // not on viewType.
        if(layoutStyle==0){
            return new PuzzleBeanViewHolder(inflater.inflate(R.layout.item_sort_vertical,parent,false));
        }
        return new PuzzleBeanViewHolder(inflater.inflate(R.layout.item_sort_horizontal,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull PuzzleBeanViewHolder holder, int position) {
        PuzzleBean bean=beans.get(position);
        // Glide is called on every bind in both branches, so a recycled row's image is replaced
        // rather than keeping the previous bean's picture.
        if(bean.isBigPicture()){
            Glide.with(context).load(R.drawable.default_picture).into(holder.image);
        }else {
            Glide.with(context).load(bean.getImagePath()).into(holder.image);
        }

    }

    @Override
    public int getItemCount() {
        return beans==null?0:beans.size();
    }

    public class PuzzleBeanViewHolder extends RecyclerView.ViewHolder{

        public ImageView image;
        public   ImageView badgeImage;
        public PuzzleBeanViewHolder(@NonNull View itemView) {
            super(itemView);
            // The same ids are looked up whichever layout was inflated; findViewById gives null
            // for an id the layout does not define.
            image=itemView.findViewById(R.id.img_item_sort_vertical);
            badgeImage=itemView.findViewById(R.id.img_item_sort_vertical_order);
        }
    }
}
