/*
 * Lists fonts for picking a text typeface, followed by one extra row that opens a web page of more
 * fonts. Each font row shows its name, a check mark when selected, a preview image whose source
 * depends on the item's type, and a download state icon. Tapping a row that still needs
 * downloading starts a ServerFontDownloadTask and refreshes the row when it succeeds. Tapping any
 * other row makes it the only selection, loads its Typeface if needed and passes it to the
 * listener. Selection and download state live on the FontItem objects themselves, so they survive
 * row recycling.
 */
package app.puzzle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.BitmapUtils;
import app.fontdownload.ServerFontDownloadTask;

import app.font.FontItem;

import com.bumptech.glide.Glide;
import com.melladex.puzzle.R;
import com.melladex.puzzle.ui.activities.TypefaceWebActivity;

import java.io.File;
import java.util.List;

public class TypefaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<FontItem> typefaces;
    public Context  context;
    public LayoutInflater inflater;
    public OnTypefaceSelectListener listener;

    public TypefaceAdapter(Context context, List<FontItem> typefaces) {
        this.context = context;
        this.typefaces = typefaces;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Marks only the item that is the same object as selectedItem; an equal but distinct object,
     * or one not in the list, leaves every item unselected. A null argument changes nothing.
     */
    public void updateSelection(FontItem selectedItem){
        if(selectedItem==null)return;
        for (FontItem item: typefaces
             ) {
            if(item==selectedItem){
                item.selected=true;
            }
            else {
                item.selected=false;
            }

        }
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnTypefaceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The new list must not be null, since getItemCount calls size on it.
     */
    public void setTypefaces(List<FontItem> typefaces) {
        this.typefaces = typefaces;
        notifyDataSetChanged();
    }

    // the last item opens the web font page
    @Override
    public int getItemCount() {
        // One more than the number of fonts: with 5 fonts the count is 6, and position 5 is the
        // extra row.
        return typefaces.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
       // Only the last position gets type 1, the extra row; all earlier positions are font rows.
       return position<getItemCount()-1?0:1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position)==0){
            bindTypefaceView((TypefaceViewHolder)holder,position);
        }else {
            bindMoreView((MoreViewHolder)holder,position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==0){
            return new TypefaceViewHolder(inflater.inflate(R.layout.item_text_sticker_typeface, parent, false));
        }
        return new MoreViewHolder(inflater.inflate(R.layout.item_text_typeface_more, parent, false));
    }

    public final void bindTypefaceView(TypefaceViewHolder holder,int position){
        FontItem item=typefaces.get(position);
        holder.nameText.setText(item.name);
        if(item.selected){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        Log.d("TextStickerTypefaceAdap", item.previewPath+"~~~~~");
        // Type 0 previews load from a file path and type 1 from assets, and the decoded bitmap is
        // stored on the item so later binds skip decoding. Type 3 loads through Glide on each
        // bind, and other types hide the preview.
        if(item.type==0){
            holder.previewImage.setVisibility(View.VISIBLE);
            if(item.previewBitmap==null){
                item.previewBitmap= BitmapUtils.loadFile(item.previewPath);
            }
            holder.previewImage.setImageBitmap(item.previewBitmap);
        }else if (item.type==1){
            holder.previewImage.setVisibility(View.VISIBLE);
            if(item.previewBitmap==null){

                item.previewBitmap= BitmapUtils.loadAsset(context,item.previewPath);
            }
            holder.previewImage.setImageBitmap(item.previewBitmap);
        }else if (item.type==3){
            holder.previewImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.previewPath).into(holder.previewImage);
        }else {
            holder.previewImage.setVisibility(View.INVISIBLE);
        }
        // State 1 marks a font still to download, 2 one being downloaded and 0 a ready one. Any
        // other value leaves the icon as the recycled row had it.
        if(item.state==1){
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadIcon.setBackgroundResource(R.drawable.font_state_download);
        }else if (item.state==0){
            holder.downloadIcon.setVisibility(View.INVISIBLE);
        }else if(item.state==2){
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadIcon.setBackgroundResource(R.drawable.font_state_loading);
        }
     holder.container.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             // The state is set to 2 before the download starts, so the row shows the loading icon
             // if rebound. Any other state, including 2, goes to selection.
             if(item.state==1){
                 holder.downloadIcon.setBackgroundResource(R.drawable.font_state_loading);
                 item.state=2;
                 downloadFont(item,holder,position);
             }else {
                 selectTypeface(item);
             }
         }
     });
    }

    /**
     * context must be an Activity. The result comes back to it under request code 110.
     */
    public final void bindMoreView(MoreViewHolder holder,int position){
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((Activity)context).startActivityForResult(new Intent(context, TypefaceWebActivity.class),
                        110);
            }
        });
    }

    /**
     * Compares by identity, like updateSelection, so exactly the tapped object ends up selected.
     */
    public final void selectTypeface(FontItem item){
        for (FontItem bean:typefaces
        ) {
            if(bean==item){
                bean.selected=true;
            }else {
                bean.selected=false;
            }
        }
        // The Typeface is created once and cached on the item: type 0 reads fontPath as a file and
        // type 1 as an asset path. Other types keep whatever typeface they already have.
        if(item.typeface==null){
            if(item.type==0){
                item.typeface= Typeface.createFromFile(new File(item.fontPath));

            }else if (item.type==1){
                item.typeface=Typeface.createFromAsset(context.getAssets(),item.fontPath);
            }
        }
        // Every row is rebound to move the check mark; the listener must be set, as it is called
        // without a null check.
        notifyDataSetChanged();
        listener.onTypefaceSelected(item);
    }

    public final void downloadFont(FontItem item,TypefaceViewHolder holder,int position){
        // Fonts are saved as the item's name plus .ttf in a font folder under the app's external
        // files directory; for example, a font named Serif goes to that folder as Serif.ttf.
        String dir= context.getExternalFilesDir("").getAbsolutePath()+"/font";
        String  fontPath=dir+"/"+item.name+".ttf";
        ServerFontDownloadTask task     =new ServerFontDownloadTask(item.url,fontPath, context);
        task.setListener(new ServerFontDownloadTask.ServerDownloadListener() {
            @Override
            public void onFinished(Boolean result, String fontPath, String previewImage) {
                // On success the item becomes a file font (type 0) with the downloaded paths, and
                // only its row is rebound. On a false result the item stays in state 2.
                if(result){
                    holder.downloadIcon.setBackground(context.getResources().getDrawable(R.drawable.font_state_done));
                    item.type=0;
                    item.fontPath=fontPath;
                    item.previewPath=previewImage;
                    item.state=0;
                    notifyItemChanged(position);
                }
            }
        });
        task.execute();
    }

    public class TypefaceViewHolder extends RecyclerView.ViewHolder{
        public TextView  nameText;
        public ImageView checkIcon;
        public RelativeLayout container;
        public ImageView previewImage;
        public ImageView downloadIcon;
        public TypefaceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText=itemView.findViewById(R.id.tv_item_text_sticker_typeface_name);
            checkIcon=itemView.findViewById(R.id.img_item_text_sticker_typeface_directive);
            previewImage=itemView.findViewById(R.id.img_item_text_sticker_typeface_preview);
            container=itemView.findViewById(R.id.rl_item_text_sticker_typeface);
            downloadIcon=itemView.findViewById(R.id.img_item_text_sticker_typeface_download);
        }
    }
    public class MoreViewHolder extends RecyclerView.ViewHolder{
        public TextView  label;


        public MoreViewHolder(@NonNull View itemView) {
            super(itemView);
            label=itemView.findViewById(R.id.tv_item_text_typeface_more);
        }
    }

    public interface OnTypefaceSelectListener{
        void onTypefaceSelected(FontItem item);
    }

}
