/*
 * Plain holder pairing a name with a thumbnail bitmap; both fields start null.
 */
package app.editor.model;

import android.graphics.Bitmap;

public class ThumbnailInfo {
    public String name;

    public Bitmap thumbnail;

}
