/*
 * Lazily created singleton that loads an image path into an ImageView through Glide. It skips the
 * request when the context is null or is a destroyed Activity, and applies RequestOptions only
 * when some are given.
 */
package app.imageutil;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import app.context.AppContext;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    public static ImageLoader instance;

    public static ImageLoader getInstance(){
        if(instance == null){
            instance = new ImageLoader();
        }
        return instance;
    }

    public void load(final Context context, final String path, final ImageView imageView, final RequestOptions options){
        if (context == null) return;
        // Activity.isDestroyed exists only from API 17, so older devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) return;
        }
        if(options == null)
            Glide.with(AppContext.context).load(path).into(imageView);
        else
            Glide.with(AppContext.context).load(path).apply(options).into(imageView);
    }

}
