/*
 * Mixes template previews and native ad rows in one list of Resource items, choosing view type 0
 * for items whose isNormal is true and 1 for the rest. Template rows scale their preview to a
 * fixed item width while keeping the template's aspect ratio, and report taps to
 * OnTemplateClickListener. Ad rows host the ad's express view. Its measured size is recorded on
 * the first bind and reused on later binds to size the container, and choosing a dislike option
 * reports the row position to OnDislikeListener.
 */
package app.puzzle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.msdk.api.UIUtils;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.melladex.puzzle.R;
import com.melladex.puzzle.ad.gm.ListNativeAdWrapper;
import com.melladex.puzzle.bean.Resource;
import com.melladex.puzzle.bean.TemplateBean;
import com.melladex.puzzle.ui.activities.TemplateActivity;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
     public Context context;
     public List<Resource> resources;
     public LayoutInflater inflater;
     /**
      * Width every row is scaled to, read once from TemplateActivity.LayoutHelper when the adapter
      * is created; later changes there are not picked up.
      */
     public int itemWidth ;

     public OnTemplateClickListener templateListener;
     public OnDislikeListener dislikeListener ;

    public TemplateAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemWidth= TemplateActivity.LayoutHelper.getItemWidth();
    }


    @Override
    public int getItemViewType(int position){
        // Normal items must be TemplateBean instances and all others ListNativeAdWrapper, because
        // the bind methods cast them according to this type.
        return resources.get(position).isNormal()?0:1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
       if(getItemViewType(position)==0){
           bindTemplateView(holder,position);
       }else {
           bindAdView(holder,position);
       }
    }





    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       // Type 0 is the template row; every other type gets the ad row layout.
       if(viewType==0){
           return new TemplateViewHolder(inflater.inflate(R.layout.item_template,parent,false));
       }else {
           return     new AdViewHolder(inflater.inflate(R.layout.item_list_ad,parent,false));
       }
    }

    public final void bindTemplateView(RecyclerView.ViewHolder holder,int position){
        TemplateViewHolder viewHolder=(TemplateViewHolder)holder;
         TemplateBean bean= (TemplateBean) resources.get(position);
         String  previewPath=bean.getPreviewPath();
         String title=bean.getTitle();
         int width=bean.getWidth();
         int height=bean.getHeight();
        viewHolder.title.setText(title);
        ViewGroup.LayoutParams layoutParams =viewHolder.preview.getLayoutParams();
        // Height follows from the template's aspect ratio. For example, a 600 by 900 template
        // gives a ratio of about 0.667, so at an item width of 300 the preview is 450 tall. A
        // template height of 0 makes the preview height 0.
        float ratio = width * 1.0f / height;
        layoutParams.width = itemWidth;
        layoutParams.height = (int) (itemWidth  / ratio);
        viewHolder.preview.setLayoutParams(layoutParams);
        Glide.with(context).load(previewPath).into(viewHolder.preview);
        // The bean captured here is the one for this bind, so a tap on a recycled row reports its
        // current template.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(templateListener!=null){
                    templateListener.onTemplateSelected(bean);
                }
            }
        });
    }

    public final void bindAdView(RecyclerView.ViewHolder holder,int position){
        AdViewHolder viewHolder=(AdViewHolder) holder;
        ListNativeAdWrapper adWrapper= (ListNativeAdWrapper) resources.get(position);
        adWrapper.bindDislike(( Activity )context, new GMDislikeCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int i, @Nullable String s) {
                if(dislikeListener!=null){
                    // Reports the position captured at bind time, not the adapter's current
                    // position.
                    dislikeListener.remove(position);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRefuse() {

            }
        });
        View expressView = adWrapper.getNativeAd().getExpressView();
        // the measured size of the ad view is cached in its tag
        Size size = (Size) expressView.getTag();
        if(size==null){
            // A view can have only one parent, so the express view is detached from any previous
            // container before being added here.
            UIUtils.removeFromParent(expressView);
            viewHolder.container.removeAllViews();
            FrameLayout.LayoutParams expressParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            viewHolder.container.addView(expressView,expressParams);
            // Posted so the width and height are read after the view has been laid out.
            expressView.post(()->{
              int width = expressView.getWidth();
              int height = expressView.getHeight();
              expressView.setTag(new Size(width,height));
          });
            // On this first bind the container keeps its own layout params and the view wraps its
            // content.
            return;
        }
        int expectWidth = itemWidth;
        ViewGroup.LayoutParams clp = viewHolder.container.getLayoutParams();
        float ratio = size.getWidth() * 1.0f / size.getHeight();
        // The container height is scaled to the item width by the measured ratio. For example, an
        // ad measured at 1000 by 500 has ratio 2, so at an item width of 300 the container is 150
        // tall.
        clp.height = (int) (expectWidth / ratio);
        //复用控件
        //窗口需要调整为同等大小
        viewHolder.container.setLayoutParams(clp);
        UIUtils.removeFromParent(expressView);
        viewHolder.container.removeAllViews();
        viewHolder.container.addView(expressView);

    }



    public void setDislikeListener(OnDislikeListener dislikeListener) {
        this.dislikeListener=dislikeListener;
    }

    public void setTemplateListener(OnTemplateClickListener templateListener) {
        this.templateListener = templateListener;
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder{
        public ImageView preview;
        public TextView   title;
        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            preview=itemView.findViewById(R.id.img_item_template);
            title=itemView.findViewById(R.id.tv_item_template_title);
        }
    }
    public class AdViewHolder extends RecyclerView.ViewHolder{
        public FrameLayout container;
        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            container=itemView.findViewById(R.id.frame_item_ad);
        }
    }

    @Override
    public int getItemCount() {
        return resources==null?0:resources.size();
    }

    public interface OnTemplateClickListener{
        void onTemplateSelected(TemplateBean bean);
    }
    public interface OnDislikeListener{
        void remove(int index);
    }
}
