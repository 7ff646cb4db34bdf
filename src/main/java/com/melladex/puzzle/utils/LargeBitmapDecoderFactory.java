package com.melladex.puzzle.utils;

import android.content.Context;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import app.animation.decoder.RegionDecoderFactory;
import app.image.BitmapUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the saved image for LargeImageView. The path is a file path or, from Q on, the content://
 * Uri string the image was inserted under in MediaStore.
 */
public class LargeBitmapDecoderFactory implements RegionDecoderFactory {

    public final String path;
    public final Context context;

    public LargeBitmapDecoderFactory(String path, Context context) {
        this.path = path;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public BitmapRegionDecoder made() throws IOException {
        if (path == null) {
            throw new FileNotFoundException("no image path");
        }
        if (path.startsWith("content://")) {
            InputStream is = context.getContentResolver().openInputStream(Uri.parse(path));
            if (is == null) {
                throw new FileNotFoundException(path);
            }
            try {
                return BitmapRegionDecoder.newInstance(is, false);
            } finally {
                is.close();
            }
        }
        String file = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        return BitmapRegionDecoder.newInstance(file, false);
    }

    /**
     * EXIF rotation (0, 90, 180, 270); the side-by-side puzzle is stored turned, with orientation 8.
     */
    public int getRotationDegrees() {
        try {
            return BitmapUtils.getRotationDegrees(context, path);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
