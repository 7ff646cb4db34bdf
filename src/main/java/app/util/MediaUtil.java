/*
 * Registers an existing, non-empty image file path with the device media store, taking the MIME
 * type from the file extension.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class MediaUtil {

    public static void addToMediaStore(Context context, String path) {
        if (TextUtils.isEmpty(path) || context == null)
            return;

        File file = new File(path);
        if (!file.exists() || file.length() == 0L)
            return;

        ContentValues values = new ContentValues(2);
        String extension = getFileExtension(path);
        // A path with no extension, or one ending in a dot, is registered as image/jpeg. Otherwise
        // the extension is used as written, so "a.PNG" gives image/PNG.
        if (TextUtils.isEmpty(extension)) extension = "jpeg";

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + extension);
        values.put(MediaStore.Images.Media.DATA, path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns the text after the last dot, or empty when there is no dot or the dot is last:
     * "a.png" gives "png", and "a." gives "".
     */
    public static String getFileExtension(String path) {
        if (path != null && path.length() > 0) {
            int lastDot = path.lastIndexOf('.');
            if (lastDot > -1 && lastDot < (path.length() - 1)) {
                path = path.substring(lastDot + 1);
                return path;
            }
        }
        return "";
    }
}
