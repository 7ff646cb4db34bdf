package app.image;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 用来辅助Bitmap的加载，保存，变换等功能的工具类
 *
 */
public class BitmapUtils {

    //------------------------------------------Bitmap加载------------------------------------------//

    /**
     * 从文件中加载Bitmap
     *
     * @param path 图片路径
     * @return 图片
     */
    public static Bitmap loadFile(String path) {
        // A failed decode leaves bitmap null. Any exception raised here, including one from
        // rotating, is printed and the method returns null.
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // The angle is read from the same path after decoding; only a positive angle (90, 180
            // or 270) triggers a rotation.
            int degree = readExifRotation(path);
            if (degree > 0) {
                bitmap = rotateBitmap(degree, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从Assets目录加载Bitmap
     *
     * @param context Context
     * @param path    Assets路径
     * @return 图片
     */
    public static Bitmap loadAsset(Context context, String path) {
        AssetManager manager = context.getAssets();
        InputStream stream = null;
        try {
            // When opening fails, the error is printed, stream stays null and that null is passed
            // to decodeStream.
            stream = manager.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(stream);
    }

    /**
     * 从Uri中加载Bitmap
     *
     * @param context Context
     * @param path    Uri路径
     * @return 图片
     */
    public static Bitmap loadFromUri(Context context, String path) {
        Bitmap dstBitmap = null;
        Uri uri = Uri.parse(path);
        FileInputStream fis = null;
        try {
            // This descriptor only feeds the pixel decode. readUriRotation opens its own
            // descriptor for the EXIF read, so the two reads never share a stream position.
            ParcelFileDescriptor descriptor =
                    context.getContentResolver()
                            .openFileDescriptor(uri, "r");
            if (descriptor != null) {
                FileDescriptor fd = descriptor.getFileDescriptor();
                fis = new FileInputStream(fd);
            }
            // If the resolver returned no descriptor, fis is still null here. Only
            // FileNotFoundException is caught, and it leaves dstBitmap null.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            int degree = readUriRotation(context, path);
            if (degree > 0) {
                bitmap = rotateBitmap(degree, bitmap);
            }
            dstBitmap = bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(fis);
        }

        return dstBitmap;
    }

    /**
     * 根据 Path 和 Options 来加载 Bitmap
     *
     * @param context Context
     * @param path    Path
     * @param options Options
     * @return Bitmap
     */
    public static Bitmap decodeWithOptions(Context context, String path, Options options) {
        // On API 29 and later, path must be a content URI string. Below that, it may be a content
        // URI string or a file path.
        if (Build.VERSION.SDK_INT >= 29 || path.startsWith("content://")) {
            Uri uri = Uri.parse(path);
            try {
                ParcelFileDescriptor descriptor =
                        context.getContentResolver()
                                .openFileDescriptor(uri, "r");
                if (descriptor != null) {
                    FileDescriptor fd = descriptor.getFileDescriptor();
                    return BitmapFactory.decodeFileDescriptor(fd, null, options);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            return BitmapFactory.decodeFile(path, options);
        }
        // This line is reached only from the URI branch, when no descriptor came back or opening
        // it failed.
        return null;
    }

    /**
     * 通过路径获取从 Path 或 Uri 加载的 Bitmap 完整尺寸
     *
     * @param context Context
     * @param path    路径
     * @return [width, height]
     */
    public static int[] getImageBounds(Context context, String path) {
        int[] result = new int[2];
        Options options = new Options();
        // Only outWidth and outHeight are filled; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Uri uri = Uri.parse(path);
        int degree = 0;
        if (uri.getScheme() != null) {
            degree = readUriRotation(context, path);
            try {
                ParcelFileDescriptor descriptor =
                        context.getContentResolver()
                                .openFileDescriptor(uri, "r");
                if (descriptor != null) {
                    FileDescriptor fd = descriptor.getFileDescriptor();
                    BitmapFactory.decodeStream(new FileInputStream(fd), null, options);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            degree = readExifRotation(path);
            BitmapFactory.decodeFile(path, options);
        }
        // Sizes are reported as they will be displayed: a stored 4000x3000 image tagged 90 degrees
        // returns [3000, 4000].
        if (degree == 90 || degree == 270) {
            result[0] = options.outHeight;
            result[1] = options.outWidth;
        } else {
            result[0] = options.outWidth;
            result[1] = options.outHeight;
        }
        return result;
    }

    /**
     * @param context Context
     * @param path    路径
     * @return [width, height]
     */
    public static int[] getFileImageBounds(Context context, String path) {
        // This variant handles plain file paths only and applies the same 90/270 swap as
        // getImageBounds.
        int[] result = new int[2];
        Options options = new Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int degree = readExifRotation(path);
        BitmapFactory.decodeFile(path, options);
        if (degree == 90 || degree == 270) {
            result[0] = options.outHeight;
            result[1] = options.outWidth;
        } else {
            result[0] = options.outWidth;
            result[1] = options.outHeight;
        }
        return result;
    }

    public static void addToGallery(Context context, File file) {
        try {
            // Copies the file into MediaStore's image collection, with the file name as title and
            // no description; a missing file is only printed.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 从路径中加载缩放到指定Size的Bitmap图片
     *
     * @param context   Context
     * @param path      路径
     * @param reqWidth  最大宽度
     * @param reqHeight 最大高度
     * @return Bitmap
     */
    public static Bitmap loadScaled(Context context, String path, int reqWidth, int reqHeight) {
        int[] result = getImageBounds(context, path);
        // The image's rotated width-to-height ratio is compared with the requested box's ratio to
        // find which side limits the fit.
        float imageRatio = (1.0f * result[0]) / (1.0f * result[1]);
        float reqRatio = (1.0f * reqWidth) / (1.0f * reqHeight);
        int outWidth;
        // A wider image is limited by reqWidth, and a taller one by reqHeight, converted to the
        // width it implies. Example: 1000x2000 into 1080x1080 gives 0.5 < 1.0, so outWidth =
        // (int)(1080*0.5) = 540.
        if (imageRatio > reqRatio) {
            outWidth = reqWidth;
        } else if (imageRatio < reqRatio) {
            outWidth = (int) (reqHeight * imageRatio);
        } else {
            outWidth = reqWidth;
        }

        // 创建缩放比例
        int sampleSize = result[0] / outWidth;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Integer division rounds down, so the decoded width stays roughly at or above outWidth.
        // For example, 4000 into 1080 gives 3, which BitmapFactory reduces to a power of two and
        // so decodes at half size, while 1000 into 540 gives 1, which means full size.
        options.inSampleSize = sampleSize;

        int degree;
        // The angle is read by the same rule decodeWithOptions uses to pick its source, so the
        // angle and the pixels come from the same place.
        if (Build.VERSION.SDK_INT >= 29 || path.startsWith("content://")) {
            degree = readUriRotation(context, path);
        } else {
            degree = readExifRotation(path);
        }
        Bitmap bitmap = decodeWithOptions(context, path, options);
        if (degree != 0) {
            bitmap = rotateBitmap(degree, bitmap);
        }
        return bitmap;
    }

    /**
     * 从路径中加载缩放到指定Size的Bitmap图片
     *
     * @param context   Context
     * @param path      路径
     * @param reqWidth  最大宽度
     * @param reqHeight 最大高度
     * @return Bitmap
     */
    public static Bitmap loadScaledFile(Context context, String path, int reqWidth, int reqHeight) {
        int[] result = new int[2];
        // One Options object serves both passes: first bounds only, then, once inJustDecodeBounds
        // is cleared, the real decode with the derived inSampleSize and the ARGB_8888 config set
        // here.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int degree = readExifRotation(path);
        BitmapFactory.decodeFile(path, options);
        if (degree == 90 || degree == 270) {
            result[0] = options.outHeight;
            result[1] = options.outWidth;
        } else {
            result[0] = options.outWidth;
            result[1] = options.outHeight;
        }
        // This uses the same ratio and sample-size derivation as loadScaled, but reads plain file
        // paths only.
        float imageRatio = (1.0f * result[0]) / (1.0f * result[1]);
        float reqRatio = (1.0f * reqWidth) / (1.0f * reqHeight);
        int outWidth;
        if (imageRatio > reqRatio) {
            outWidth = reqWidth;
        } else if (imageRatio < reqRatio) {
            outWidth = (int) (reqHeight * imageRatio);
        } else {
            outWidth = reqWidth;
        }

        // 创建缩放比例
        int sampleSize = result[0] / outWidth;

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (degree != 0) {
            bitmap = rotateBitmap(degree, bitmap);
        }
        return bitmap;
    }


    /**
     * 加载Bitmap
     *
     * @param context Context
     * @param path    Path
     * @return Bitmap
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path.startsWith("content://")) {
            if (Build.VERSION.SDK_INT >= 29) {
                return loadFromUri(context, path);
            }
            return loadFromUri(context, path);
        }
        return loadFile(path);
    }

    /**
     * 获取旋转角度
     *
     * @param context Context
     * @param path    文件路径
     * @return 角度
     */
    public static int getRotationDegrees(Context context, String path) {
        int degree = 0;
        // As in loadBitmap, the API level does not change the result; content URIs are read
        // through the ContentResolver in both branches.
        if (!path.startsWith("content://")) {
            degree = readExifRotation(path);
        } else {
            if (Build.VERSION.SDK_INT >= 29) {
                degree = readUriRotation(context, path);
            } else {
                degree = readUriRotation(context, path);
            }
        }
        return degree;
    }

    /**
     * 读取图片旋转角度
     *
     * @param imagePath 文件地址
     * @return 角度（0，90，180，270）
     */
    public static int readExifRotation(String imagePath) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotate tags map to angles. Normal, missing and mirrored orientations
            // such as FLIP_HORIZONTAL or TRANSPOSE give 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (IOException e) {
            // unreadable file: no rotation
        }
        return rotation;
    }

    /**
     * 读取图片旋转角度
     *
     * @param context Context
     * @param imagePath 文件地址
     * @return 角度（0，90，180，270）
     */
    public static int readUriRotation(Context context, String imagePath) {
        int rotation = 0;
        Uri uri = Uri.parse(imagePath);
        FileInputStream stream = null;
        ExifInterface exifInterface = null;
        try {
            // Opens a read-only descriptor separate from the one used for decoding, and the stream
            // is closed in finally.
            ParcelFileDescriptor descriptor =
                    context.getContentResolver()
                            .openFileDescriptor(uri, "r");
            if (descriptor != null) {
                FileDescriptor fd = descriptor.getFileDescriptor();
                stream = new FileInputStream(fd);
            }
            if (Build.VERSION.SDK_INT >= 24) {
                exifInterface = new ExifInterface(stream);
            }
            // Below API 24 no stream can be read, so the orientation stays normal.
            int orientation = exifInterface == null ? ExifInterface.ORIENTATION_NORMAL
                    : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (IOException e) {
            // Read errors are printed and leave the angle at 0.
            e.printStackTrace();
        } finally {
            IoUtils.close(stream);
        }
        return rotation;
    }

///------------------------------------------Bitmap加载------------------------------------------//


    //------------------------------------------Bitmap的变换------------------------------------------//

    /**
     * 扫描文件
     *
     * @param context Context
     * @param file    　文件
     */
    public static void scanFile(Context context, File file) {
        Intent scanIntent = new Intent();
        scanIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanIntent);
    }

    /**
     * 根据角度旋转图片
     *
     * @param degree Exif信息中的角度
     * @return 经过旋转的图片
     */
    public static Bitmap rotateBitmap(int degree, Bitmap srcBitmap) {
        // postRotate turns the image about the origin, and createBitmap places the result in a
        // bitmap sized to the rotated bounds, so 4000x3000 becomes 3000x4000 at 90 degrees.
        // Filtering is on for smoother resampling.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                srcBitmap.getHeight(), matrix, true);
        // The source is recycled only when a distinct bitmap was produced, so callers must use the
        // returned bitmap and drop the one they passed.
        if (dstBitmap == null) {
            dstBitmap = srcBitmap;
        } else {
            if (srcBitmap != dstBitmap) {
                srcBitmap.recycle();
            }
        }
        return dstBitmap;
    }

    ///------------------------------------------Bitmap的变换------------------------------------------//

    /**
     * 保存Bitmap
     *
     * @param context           Context
     * @param savePath          保存路径
     * @param bitmap            Bitmap
     * @param format            格式
     * @param quality           质量
     * @param addToGallery      插入到图库
     * @param needMediaScanning 需要媒体扫描
     */
    public static boolean saveBitmap(Context context,
                                     String savePath,
                                     Bitmap bitmap,
                                     Bitmap.CompressFormat format,
                                     int quality,
                                     boolean addToGallery,
                                     boolean needMediaScanning) {
        File file = new File(savePath);
        // Missing parent directories are created first so that FileOutputStream can open the
        // target.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The gallery insert and the media scan run after the data is written, so both see the
            // finished file; the bitmap is not recycled here.
            bitmap.compress(format, quality, fos);
            if (addToGallery) {
                BitmapUtils.addToGallery(context, file);
            }
            if (needMediaScanning) {
                scanFile(context, file);
            }
            // true is returned whenever the output stream opened; only FileNotFoundException leads
            // to false.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(fos);
        }
        return false;
    }

    @TargetApi(29)
    public static String saveToGallery(Context context, String fileName, String mimeType, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // On API 29 (Q) and later the file goes under DCIM through RELATIVE_PATH. Earlier versions
        // get an absolute DATA path in the DCIM folder of external storage.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            values.put(MediaStore.MediaColumns.DATA, Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/" + fileName);
        }
        // insert returns null when no row can be created, and the method then returns null.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = null;
        if (uri != null) {
            try {
                //得到
                out = context.getContentResolver().openOutputStream(uri);
                // Pixels are always written as PNG at quality 100; mimeType only labels the
                // MediaStore row.
                if (out != null) {
                    //写入
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(out);
            }
            // The URI string is returned whenever the row was inserted, even if opening or writing
            // the stream failed.
            return uri.toString();
        }
        return null;
    }
}
