/*
 * Stacks puzzle pieces in a vertical RecyclerView. Each piece has a fixed width, the screen width
 * minus 100 dp, and a height that follows the picture's aspect ratio. Each bind runs
 * layoutItemHeight, applyBorderPadding, setItemHeight, loadImage and applySelectedState, then
 * hands clicks to a PuzzleItemClickListener. That listener updates selection through the
 * package-visible puzzleBeans list and posts a ShowPopupRunnable, which calls the package-visible
 * showPopup. The chosen option and position reach the callback set through setCallback. Clipped
 * pieces are described by topPosition and bottomPosition, which are fractions of the bitmap
 * height.
 */
package app.puzzle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
 * 垂直拼图 添加图片adapter
 */
public class PuzzleAdapter extends PuzzleLineAdapter<PuzzleAdapter.PuzzleViewHolder> {

    /**
     * Package-visible so PuzzleItemClickListener can reset the selection across all beans.
     */
    List<PuzzleBean> puzzleBeans;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Row width in pixels; every height is the inner width, minus two borders, divided by an
     * aspect ratio.
     */
    private final int maxWidth;
    /**
     * The latest popup is replaced on each showPopup, and the option listener dismisses whichever
     * popup this field holds at that moment.
     */
    private OptionPopup popup;

    public PuzzleAdapter(Context context, List<PuzzleBean> puzzleBeans) {
        this.context = context;
        this.puzzleBeans = puzzleBeans;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        maxWidth = ScreenUtil.getScreenWidth(this.context) - ScreenUtil.dpToPx(this.context, 100);
    }

    @NonNull
    @Override
    public PuzzleViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_puzzle, parent, false);
        return new PuzzleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PuzzleViewHolder holder, int position) {
        final PuzzleBean bean = puzzleBeans.get(position);
        layoutItemHeight(holder, bean, position);
        applyBorderPadding(bean, holder, position);
        setItemHeight(holder, bean);
        loadImage(holder, bean);
        applySelectedState(holder, bean);
        // Click handling lives in a separate listener, which gets this bind's position.
        holder.itemView.setOnClickListener(new PuzzleItemClickListener(this,bean,holder,position));
    }

    private void applyBorderPadding(PuzzleBean bean, @NonNull PuzzleViewHolder holder, int position) {
        int borderWidth = bean.getBorderWidth();
        int leftSpacing = getLeftSpacing(bean, position);
        int rightSpacing = getRightSpacing(bean, position);
        // Here the side padding is the full border, and the top and bottom take the values of
        // getLeftSpacing and getRightSpacing.
        holder.container.setPadding(borderWidth, leftSpacing, borderWidth, rightSpacing);
        holder.container.setBackgroundColor(bean.getBorderColor());
    }

    private static final String TAG = "PuzzleAdapter";

    /**
     * 设置高度填满容器
     */
    private void setItemHeight(@NonNull final PuzzleViewHolder holder, PuzzleBean bean) {
        int width = 0;
        int height = 0;
        if (bean.isBigPicture()) {
            width = context.getResources().getDrawable(R.drawable.default_picture).getIntrinsicWidth();
            height = context.getResources().getDrawable(R.drawable.default_picture).getIntrinsicHeight();
        } else {
            width = bean.getBitmapWidth();
            height = bean.getBitmapHeight();
        }
        // Example: a 1000x2000 bitmap with maxWidth 900 and border 10 gives 880 / 0.5 = 1760 px of
        // image height. This is the whole picture, even when the piece is clipped.
        float ratio = width * 1f / height;
        // 高度 =  maxWidth / ratio;
        height = (int) ((maxWidth - bean.getBorderWidth() * 2) / ratio);
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.height = height;
        holder.image.setLayoutParams(params);
    }

    private void layoutItemHeight(@NonNull final PuzzleViewHolder holder, PuzzleBean bean, final int position) {
        // Top 0 and bottom 1 mean the whole picture: the container takes its full height and the
        // image is reset to y 0.
        if (bean.getTopPosition() == 0 && bean.getBottomPosition() == 1) {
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
            height = (int) ((maxWidth - bean.getBorderWidth() * 2) / ratio);
            height = withBorderSpacing(bean, position, height);
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            params.height = height;
            holder.container.setLayoutParams(params);
            holder.image.setY(0);
        } else {
            final float top = bean.getTopPosition();
            final float bottom = bean.getBottomPosition();
            // 裁剪后的图片的宽、高，
            float ratio = bean.getBitmapWidth() * 1f / ((bottom - top) * bean.getBitmapHeight());
            int height = (int) ((maxWidth - bean.getBorderWidth() * 2) / ratio); // 应该显示的高度
            height = withBorderSpacing(bean, position, height);
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            params.height = height;
            holder.container.setLayoutParams(params);
            // The shift is posted so that the image's height is read after layout, which picks up
            // the height set by setItemHeight. In the example above the image is 1760 px tall, so
            // it moves up 0.25 * 1760 = 440 px and the slice starts at the container top.
            holder.image.post(new Runnable() {
                @Override
                public void run() {
                    int imageHeight = holder.image.getHeight();
                    float translate = imageHeight * (top);
                    holder.image.setY(0 - translate);
                    Log.d(TAG, "position:" + position + "   (0 - translate):" + (0 - translate));
                }
            });
        }

    }

    private int withBorderSpacing(PuzzleBean bean, int position, int spacing) {
        return getLeftSpacing(bean, position) + spacing + getRightSpacing(bean, position);
    }

    /**
     * The full border goes above the first row and half the border above the rest.
     */
    public int getLeftSpacing(PuzzleBean bean, int position) {
        return position == 0 ? bean.getBorderWidth() : bean.getBorderWidth() / 2;
    }

    /**
     * The full border goes below the last row and half below the others, so with border 10 two
     * neighbours together give 10.
     */
    public int getRightSpacing(PuzzleBean bean, int position) {
        return position == puzzleBeans.size() - 1 ? bean.getBorderWidth() : bean.getBorderWidth() / 2;
    }

    private void loadImage(@NonNull final PuzzleViewHolder holder, final PuzzleBean bean) {
        if (bean.isBigPicture()) {
            Glide.with(this.context)
                    .load(R.drawable.default_picture)
                    .into(holder.image);
        } else {
            Bitmap temp = bean.getBitmap();
            // A new bean has no thumbnail yet, so it loads as a changed one does.
            if (bean.isImageChange() || temp == null) {
                bean.setImageChange(false);
                int thumbnailWidth = bean.getBitmapWidth();
                int thumbnailHeight = bean.getBitmapHeight();
                // The request size is capped at the row width with the aspect ratio kept:
                // 3000x4000 with maxWidth 900 yields 900x1200.
                if (thumbnailWidth > maxWidth) {
                    float scale = thumbnailWidth * 1.0f / maxWidth;
                    thumbnailWidth = (int) (thumbnailWidth / scale);
                    thumbnailHeight = (int) (thumbnailHeight / scale);
                }
                Glide.with(this.context)
                        .asBitmap()
                        .load(bean.getImagePath())
                        .into(new CustomTarget<Bitmap>(thumbnailWidth, thumbnailHeight) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                bean.setBitmap(resource);
                                // A holder rebound to another item meanwhile keeps its image.
                                if (holder.getAdapterPosition() == puzzleBeans.indexOf(bean)) {
                                    holder.image.setImageBitmap(resource);
                                }

                                // The bitmap is Glide's (its cache may hand it out again), so it
                                // is not recycled here; ClipActivity draws it too.
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            } else {
                // An unchanged bean reuses its stored bitmap.
                holder.image.setImageBitmap(temp);
            }
        }
    }

    /**
     * Stretches the mark to the row's full height when the bean is selected and hides it
     * otherwise.
     */
    private void applySelectedState(@NonNull PuzzleViewHolder holder, PuzzleBean puzzleBean) {
        if (puzzleBean.isSelected()) {
            ViewGroup.LayoutParams params = holder.selectedMark.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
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
     * Stores the callback that receives the option index and the row position.
     */
    @Override
    public void setCallback(PairListener callback) {
        this.callback = callback;
    }

    /**
     * Called from ShowPopupRunnable. The popup is anchored below the tapped row's container,
     * centred over maxWidth and 5 px lower. One option is visible only for the first row.
     */
    void showPopup(PuzzleViewHolder holder, final int position) {
        popup = new OptionPopup(this.context);
        int offsetX = (maxWidth - popup.getWidth()) / 2;
        popup.showAsDropDown(holder.container,offsetX,5);
        popup.setOptionVisible(position == 0);

        popup.setListener(new OptionPopup.OptionListener() {
            @Override
            public void onOptionSelected(int index) {
                if (callback != null){
                    callback.call(index,position);
                }
                popup.dismiss();
            }
        });
    }

    public class PuzzleViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectedMark;
        RelativeLayout container;

        public PuzzleViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            container = itemView.findViewById(R.id.container);
        }
    }

}
