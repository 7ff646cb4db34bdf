/*
 * Shows each MosaicList constant as a thumbnail, and only one can be selected at a time. The
 * selected flag lives on the enum constants themselves, so every adapter instance shares it. The
 * constructor resets the flags so the first constant starts selected. A tap marks only the tapped
 * constant, rebinds the whole list to move the mask, and then reports the constant and its
 * position to the listener.
 */
package com.melladex.puzzle.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.puzzle.R;

public class MosaicAdapter extends RecyclerView.Adapter<MosaicAdapter.MosaicViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public final MosaicList[] mosaics;
    public OnMosaicSelectedListener listener;

    public MosaicAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // values() returns a new array, but its elements are the shared constants, so setting
        // isSelected here changes them for every user of the enum.
        mosaics = MosaicList.values();
        for (int i = 0; i < mosaics.length; i++) {
            MosaicList mosaic = mosaics[i];
            if (i == 0) {
                mosaic.isSelected = true;
            } else {
                mosaic.isSelected = false;
            }
        }
    }

    @NonNull
    @Override
    public MosaicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MosaicViewHolder(inflater.inflate(R.layout.item_mosaic, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MosaicViewHolder mosaicViewHolder, int position) {
        MosaicList mosaic = mosaics[position];
        mosaicViewHolder.imageView.setImageResource(mosaic.drawableId);
        // The mask row is visible only for the constant whose flag is set, so after a tap exactly
        // one row shows it.
        mosaicViewHolder.selectedMask.setVisibility(mosaic.isSelected ? View.VISIBLE : View.GONE);
        mosaicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every other constant keeps exactly one selected. notifyDataSetChanged
                // rebinds all rows because the position of the previously selected row is not
                // tracked.
                for (MosaicList mosaicList : mosaics) {
                    if (mosaicList == mosaic) {
                        mosaicList.isSelected = true;
                    } else {
                        mosaicList.isSelected = false;
                    }
                }
                notifyDataSetChanged();
                // The listener is optional. Without one, the selection still changes on screen.
                if (listener != null) {
                    listener.onMosaicSelected(mosaic, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mosaics.length;
    }

    public void setListener(OnMosaicSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnMosaicSelectedListener {
        void onMosaicSelected(MosaicList mosaic, int position);
    }

    public class MosaicViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView selectedMask;

        public MosaicViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_mosaic);
            selectedMask = itemView.findViewById(R.id.iv_selected);
        }
    }


    /**
     * Each constant pairs a thumbnail drawable with an asset file name, and the first two carry an
     * empty name. isSelected is mutable state held on the constant and starts false for all of
     * them.
     */
    public enum MosaicList {
        DEFAULTMOSAIC(R.drawable.icon_default_mask, false, ""),
        RECTMOSAIC(R.drawable.icon_rect_mask, false, ""),
        GREENMOSAIC(R.drawable.icon_green_mask, false, "icon_green_mask.png"),
        BLUEMOSAIC(R.drawable.icon_blue_mask, false, "icon_blue_mask.png"),
        PINKMOSAIC(R.drawable.icon_pink_mask, false, "icon_pink_mask.png");

        MosaicList(int drawableId, boolean isSelected, String assetAddress) {
            this.drawableId = drawableId;
            this.isSelected = isSelected;
            this.assetAddress = assetAddress;
        }

        public int drawableId;
        public boolean isSelected;
        public String assetAddress;
    }
}
