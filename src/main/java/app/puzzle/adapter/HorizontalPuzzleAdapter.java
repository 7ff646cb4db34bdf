/*
 * Fills a horizontal RecyclerView strip in which each puzzle piece has one fixed height of 303 dp
 * and a width that follows the picture's aspect ratio. Each bind runs layoutItemWidth,
 * applyBorderPadding, setItemWidth, loadImage and applySelectedState on the same holder and bean,
 * so container size, padding, image size, bitmap and selection mark are all rebuilt from the bean.
 * A tap makes its bean the only selected one, rebinds every row and opens an OptionPopup. The
 * chosen option index and the row position go to the inherited callback. The parent saved in
 * onCreateViewHolder is the popup's anchor.
 */
package app.puzzle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.OptionPopup;
import app.image.ScreenUtil;
import app.puzzle.line.PuzzleLineAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melladex.puzzle.R;
import com.melladex.puzzle.bean.PuzzleBean;

import java.util.List;

/**
 * 水平拼图 添加图片adapter
 */
public class HorizontalPuzzleAdapter extends PuzzleLineAdapter<HorizontalPuzzleAdapter.HorizontalViewHolder> {

    private List<PuzzleBean> puzzleBeans;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Height of the strip in pixels; every width below is derived from it minus twice the border.
     */
    private int maxHeight;
    private int screenWidth;
    /**
     * Recycler view passed to the latest onCreateViewHolder, kept only as the popup anchor in
     * showPopup.
     */
    private ViewGroup parent;

    public HorizontalPuzzleAdapter(Context context, List<PuzzleBean> puzzleBeans) {
        this.context = context;
        this.puzzleBeans = puzzleBeans;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        maxHeight = ScreenUtil.dpToPx(context, 303);
        screenWidth = ScreenUtil.getScreenWidth(context);
    }

    @NonNull
    @Override
    public HorizontalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = inflater.inflate(R.layout.item_puzzle_horizontal, parent, false);
        return new HorizontalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HorizontalViewHolder holder, final int position) {
        final PuzzleBean bean = puzzleBeans.get(position);
        layoutItemWidth(holder, bean, position);
        applyBorderPadding(bean, holder, position);
        setItemWidth(holder, bean);
        loadImage(holder, bean);
        applySelectedState(holder, bean);
        // Tapping a selected row only clears its own flag and hides its mark, without rebinding.
        // Otherwise the loop compares by identity and leaves exactly this bean selected.
        // notifyDataSetChanged then rebinds so the other marks hide, and the popup opens for the
        // position captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.isSelected()) {
                    bean.setSelected(false);
                    holder.selectedMark.setVisibility(View.GONE);
                } else {
                    for (PuzzleBean puzzleBean : puzzleBeans) {
                        if (puzzleBean == bean) {
                            puzzleBean.setSelected(true);
                        } else {
                            puzzleBean.setSelected(false);
                        }
                    }
                    notifyDataSetChanged();
                    showPopup(holder, position);
                }
            }
        });
    }

    /**
     * Pads the container horizontally by the shared spacings and vertically by the full border,
     * and fills it with the border colour so the padding shows as a frame.
     */
    private void applyBorderPadding(PuzzleBean bean, @NonNull HorizontalViewHolder holder, int position) {
        int borderWidth = bean.getBorderWidth();
        int leftSpacing = getLeftSpacing(bean, position);
        int rightSpacing = getRightSpacing(bean, position);
        holder.container.setPadding(leftSpacing, borderWidth, rightSpacing, borderWidth);
        holder.container.setBackgroundColor(bean.getBorderColor());
    }

    private static final String TAG = "HorizontalPuzzleAdapter";


    /**
     * 设置图片按比例填充
     */
    private void setItemWidth(@NonNull final HorizontalViewHolder holder, PuzzleBean bean) {
        int width = 0;
        int height = 0;
        if (bean.isBigPicture()) {
            width = context.getResources().getDrawable(R.drawable.default_picture).getIntrinsicWidth();
            height = context.getResources().getDrawable(R.drawable.default_picture).getIntrinsicHeight();
        } else {
            width = bean.getBitmapWidth();
            height = bean.getBitmapHeight();
        }
        // The image width keeps the whole picture's aspect ratio at the inner height: a 1200x800
        // bitmap with maxHeight 900 and border 10 gives (900 - 20) * 1.5 = 1320 px. For a clipped
        // bean this is wider than the container, and layoutItemWidth shifts the image left.
        float ratio = width * 1f / height;
        width = (int) ((maxHeight - bean.getBorderWidth() * 2) * ratio);
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.width = width;
        holder.image.setLayoutParams(params);
    }

    /**
     * Sets the container width to the inner height times an aspect ratio, plus the left and right
     * spacing. Unclipped beans use the whole bitmap, or the default picture for big pictures, and
     * reset the image's x. Clipped beans use the ratio of showRect, so the container is sized to
     * that slice.
     */
    private void layoutItemWidth(@NonNull final HorizontalViewHolder holder, PuzzleBean bean, int position) {

        if (!bean.isCliped()) {
            int width = 0;
            int height = 0;
            if (bean.isBigPicture()) {
                width = context.getResources().getDrawable(R.drawable.default_picture).getIntrinsicWidth();
                height = context.getResources().getDrawable(R.drawable.default_picture).getIntrinsicHeight();
            } else {
                width = bean.getBitmapWidth();
                height = bean.getBitmapHeight();
            }
            float ratio = width * 1f / height;
            width = (int) ((maxHeight - bean.getBorderWidth() * 2) * ratio);
            width = withBorderSpacing(bean, position, width);
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            params.width = width;
            holder.container.setLayoutParams(params);
            holder.image.setX(0);
        } else {
            RectF showRect = bean.getShowRect();
            RectF originalShowRect = bean.getOriginalShowRect();
            // Example: a 500x800 showRect with maxHeight 900 and border 10 gives 880 * 0.625 = 550
            // px before spacing.
            float ratio = showRect.width() * 1f / showRect.height();
            int width = (int) ((maxHeight - bean.getBorderWidth() * 2) * ratio); // 应该显示的宽度
            width = withBorderSpacing(bean, position, width);
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            params.width = width;
            holder.container.setLayoutParams(params);
            // leftOffset is in originalShowRect units and is converted to pixels of the width
            // setItemWidth gives the image. Example: an offset of 200 in a 1000-wide rect with a
            // 600 px image gives 120 px.
            float offset = bean.getLeftOffset() * 1.0f / originalShowRect.width() * ((maxHeight - bean.getBorderWidth() * 2) * (bean.getBitmapWidth() * 1f / bean.getBitmapHeight()));
            holder.image.setX(0 - offset);
        }
    }

    private int withBorderSpacing(PuzzleBean bean, int position, int spacing) {
        return getLeftSpacing(bean, position) + spacing + getRightSpacing(bean, position);
    }

    /**
     * The first item takes the full border on its left and the others take half, so the halves of
     * two neighbours make one full border between them. With border 10 this gives 10, then 5 for
     * later items.
     */
    public int getLeftSpacing(PuzzleBean bean, int position) {
        return position == 0 ? bean.getBorderWidth() : bean.getBorderWidth() / 2;
    }

    /**
     * The last item takes the full border on its right and the others take half. With border 10
     * and three items the right spacings are 5, 5 and 10. A single item gets 10 on both sides
     * because it is both first and last.
     */
    public int getRightSpacing(PuzzleBean bean, int position) {
        return position == puzzleBeans.size() - 1 ? bean.getBorderWidth() : bean.getBorderWidth() / 2;
    }

    private void loadImage(@NonNull final HorizontalViewHolder holder, final PuzzleBean bean) {
        // Big pictures always show the bundled default picture instead of their file.
        if (bean.isBigPicture()) {
            Glide.with(context)
                    .load(R.drawable.default_picture)
                    .into(holder.image);
        } else {
            Bitmap temp = bean.getBitmap();
            // The flag is cleared before the asynchronous load starts. Later binds show
            // bean.getBitmap() instead of loading again; a new bean has none yet and loads.
            if (bean.isImageChange() || temp == null) {
                bean.setImageChange(false);
                int thumbnailWidth = bean.getBitmapWidth();
                int thumbnailHeight = bean.getBitmapHeight();
                // The request size is capped at the strip height with the aspect ratio kept:
                // 4000x3000 with maxHeight 900 gives a scale of 3.33 and a 1200x900 target.
                if (thumbnailHeight > maxHeight) {
                    float scale = thumbnailHeight * 1.0f / maxHeight;
                    thumbnailWidth = (int) (thumbnailWidth / scale);
                    thumbnailHeight = (int) (thumbnailHeight / scale);
                }
                Glide.with(context)
                        .asBitmap()
                        .load(bean.getImagePath())
                        .into(new CustomTarget<Bitmap>(thumbnailWidth, thumbnailHeight) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Stored on the bean so later binds can reuse it without
                                // reloading. A holder rebound to another item meanwhile keeps its
                                // image.
                                bean.setBitmap(resource);
                                if (holder.getAdapterPosition() == puzzleBeans.indexOf(bean)) {
                                    holder.image.setImageBitmap(resource);
                                }
                            }

                            // Nothing is released here; the bitmap stays on the bean and in the
                            // view.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            } else {
                // An unchanged bean with a stored bitmap is shown directly, with no request.
                holder.image.setImageBitmap(temp);
            }
        }
    }

    /**
     * Called on every bind, so recycled holders don't keep a stale mark. For a selected bean the
     * mark is stretched to the row's full width.
     */
    private void applySelectedState(@NonNull HorizontalViewHolder holder, PuzzleBean puzzleBean) {
        boolean selected = puzzleBean.isSelected();
        Log.d(TAG, "mPuzzleBeans.indexOf(puzzleBean):" + puzzleBeans.indexOf(puzzleBean) + "  是否显示：" + selected);
        if (selected) {
            ViewGroup.LayoutParams params = holder.selectedMark.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.selectedMark.setLayoutParams(params);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {

        if (puzzleBeans == null) {
            return 0;
        } else {
            return puzzleBeans.size();
        }

    }

    /**
     * Opens the option popup anchored to the saved parent. offsetX centres it across the screen.
     * offsetY is half the difference between the parent height and the 303 dp strip, applied
     * upward: a 1100 px parent and a 900 px strip give 100. The popup mode follows the inherited
     * pieceCount, and one option is visible only for position 0. Picking an option forwards it to
     * the callback, if one is set, and dismisses the popup.
     */
    private void showPopup(@NonNull HorizontalViewHolder holder, final int position) {
        final OptionPopup popup = new OptionPopup(context);

        int offsetX = (screenWidth - popup.getWidth()) / 2;
        int offsetY = (parent.getHeight() - ScreenUtil.dpToPx(context, 303)) / 2;
        popup.showAsDropDown(parent, offsetX, -offsetY);
        popup.setMode(pieceCount);
        popup.setOptionVisible(position == 0);

        popup.setListener(new OptionPopup.OptionListener() {
            @Override
            public void onOptionSelected(int index) {
                if (callback != null) {
                    callback.call(index, position);
                }
                popup.dismiss();
            }
        });
    }

    /**
     * Holds the row's container, which carries the padding and border colour, the picture view
     * inside it and the selection overlay.
     */
    public class HorizontalViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectedMark;
        RelativeLayout container;

        public HorizontalViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            container = itemView.findViewById(R.id.container);
        }
    }
}
