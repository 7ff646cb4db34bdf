/*
 * Stand-in for the xinlan image-edit library's StickerView (com.xinlan.imageeditlibrary.editimage.view):
 * the app only keeps it as a field type (StickerActivity, id sticker_view), so it is an empty View.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StickerView extends View {

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
