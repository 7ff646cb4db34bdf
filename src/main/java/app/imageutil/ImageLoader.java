package app.imageutil;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import app.context.AppContext;

import b.b.a.b_2;
import b.b.a.n.g_2;

public class ImageLoader {

    public static ImageLoader instance;

    /**
     * Created lazily on the first call.
     */
    public static ImageLoader getInstance(){
        if(instance == null){
            instance = new ImageLoader();
        }
        return instance;
    }

    public void load(final Context context, final String path, final ImageView imageView, final g_2 options){
        if (context == null) return;
        // isDestroyed only exists from API 17, hence the version check; loading is skipped for a
        // destroyed activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) return;
        }
        // The request itself is built on AppContext.context; the passed context only decides
        // whether to load.
        if(options == null)
            b_2.u(AppContext.context).j(path).y0(imageView);
        else
            b_2.u(AppContext.context).j(path).a(options).y0(imageView);
    }

}
