/*
 * Builds the puzzle folder path as a subfolder named puzzle under the shared public DCIM
 * directory; the context is unused and the folder is not created here.
 */
package com.melladex.puzzle.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SavePathUtils {
    public static final String getPuzzlePath(Context context){
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        StringBuilder sb = new StringBuilder();
        sb.append(file.getAbsolutePath());
        sb.append("/");
        sb.append("puzzle");
        return sb.toString();
    }

}
