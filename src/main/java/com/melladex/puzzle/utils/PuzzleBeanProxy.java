/*
 * Turns picked media into PuzzleBean entries on a background thread, cutting oversized images into
 * strips saved as JPEG cache files. start runs generate on a new single-thread executor. generate
 * passes images up to 6000 px on both sides through as one bean each, and sends larger ones to
 * clip. clip opens a BitmapRegionDecoder and cuts vertical or horizontal strips by type. getRotate
 * reads the MediaStore orientation so rotated images are cut in stored coordinates and turned
 * upright. The result or the exception is posted to mCallBack on the main thread through mHandler.
 */
package com.melladex.puzzle.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.puzzle.bean.PuzzleBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class PuzzleBeanProxy {
    public Context mContext;
    public ArrayList<LocalMedia> mLocalMedias;
    public int type;
    /**
     * Read on the main thread only when a result is posted; if it is still null at that moment,
     * the outcome is dropped.
     */
    public PuzzleBeanProxy.CallBack mCallBack;
    /**
     * Bound to the main looper so posted runnables run on the UI thread; handleMessage adds
     * nothing, and the handler is used only through post.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * type is compared with PuzzleConstant modes: generate checks MODE_VERTICAL and
     * MODE_HORIZONTAL, and clip treats every value other than MODE_VERTICAL as horizontal.
     */
    public PuzzleBeanProxy(Context mContext, ArrayList<LocalMedia> mLocalMedias, int type) {
        this.mContext = mContext;
        this.mLocalMedias = mLocalMedias;
        this.type = type;
    }
    /**
     * On Android Q and later the path is parsed as a content Uri; before Q it is opened as a plain
     * file. The region decoder reads only the requested rectangle of the image. Strips of at most
     * 3000 px are cut along the chosen axis and appended to result in order.
     */
    private void clip(LocalMedia img, Context context, int type, int rotate, List<PuzzleBean> result,int width,int height) throws Exception {
        String path = img.getPath();
        InputStream stream;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            Uri uri = Uri.parse(path);
            stream = context.getContentResolver().openInputStream(uri);
        }else {
            stream = new FileInputStream(path);
        }
        BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(stream,true);
        int stripLength = 3000;
        if (type == PuzzleConstant.MODE_VERTICAL){
            //纵向切图
            clipVertical(result,rotate,width,height,regionDecoder,stripLength);
        }else {
            //横向切图
            clipHorizontal(result,rotate,width,height,regionDecoder,stripLength);
        }
        regionDecoder.recycle();
        stream.close();

    }
    /**
     * A 90 or 270 orientation means the stored pixels lie a quarter turn from the displayed ones,
     * so the rotated path is taken. Any other value, including 0 and 180, cuts the stored image
     * directly.
     */
    private void clipHorizontal(List<PuzzleBean> beanList, int rotate, int width, int height, BitmapRegionDecoder regionDecoder, int stripLength) throws IOException {
        Log.d("PuzzleBeanProxy","width:"+width);
        Log.d("PuzzleBeanProxy","value:"+stripLength);
        Log.d("PuzzleBeanProxy","rotate:"+rotate);
        if (rotate==90||rotate==270){
            Log.d("PuzzleBeanProxy","rotate");
            clipHorizontalRotate(beanList,rotate,width,height,regionDecoder,stripLength);
        }else {
            clipHorizontalNormal(beanList,width,height,regionDecoder,stripLength);
        }
    }
    /**
     * Each strip spans the full height and up to stripLength columns. It is written at JPEG
     * quality 100 to a cache file named by the current millisecond, and recorded with its decoded
     * size. The image path and the original path both point at that cache file.
     */
    private void clipHorizontalNormal(List<PuzzleBean> beanList, int width, int height, BitmapRegionDecoder regionDecoder, int stripLength) throws IOException {
            // Ceiling division: width 7000 gives stripCount 2 and remain 1000, then 3 strips.
            int stripCount = width / stripLength;
            int remain = width % stripLength;
            if (remain!=0){
                stripCount++;
            }
            Log.d("PuzzleBeanProxy","temp:"+stripCount);
            Log.d("PuzzleBeanProxy","remain:"+remain);
            Rect rect = new Rect();
            int end = 0;
            for (int i=0;i<stripCount;i++){
                // start is the previous strip's end; the last strip is clamped to width so the
                // region never runs past the image.
                int start = end;
                end = end+stripLength;
                if (end>width){
                    rect.set(start,0,width,height);
                    end = width;
                }else {
                    rect.set(start,0,end,height);
                }
                Bitmap bitmap = regionDecoder.decodeRegion(rect,null);
                String cachePath = FileUtils.getCachePath(mContext) + "/"+System.currentTimeMillis() + ".jpg";

                FileOutputStream fos = new FileOutputStream(cachePath);
                //压缩输出-》参数1：压缩格式（JPG、PNG），参数2：压缩率0~100，参数3：流
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);

                //关闭流
                fos.close();
                //生成PuzzleBean拼图实体类
                PuzzleBean puzzleBean = new PuzzleBean();
                //拼图子空间宽度 = 这个拼图子空间的图片的宽度
                puzzleBean.setBitmapWidth(bitmap.getWidth());
                puzzleBean.setBitmapHeight(bitmap.getHeight());
                //拼图图片路径
                puzzleBean.setImagePath(cachePath);
                //原图路径
                puzzleBean.setOriginalPath(cachePath);

                //回收bitmap
                bitmap.recycle();

                //添加
                beanList.add(puzzleBean);
            }
    }
    /**
     * width and height are the displayed size, while the stored bitmap is height wide and width
     * tall. Each displayed column range therefore becomes a stored row range decoded across the
     * full stored width, then rotated upright. Example: width 7000 with rotate 90 gives three
     * strips. The first, displayed columns 0..3000, reads stored rows 4000..7000. The last,
     * columns 6000..7000, reads rows 0..1000.
     */
    private void clipHorizontalRotate(List<PuzzleBean> beanList, int rotate, int width, int height, BitmapRegionDecoder regionDecoder, int stripLength) throws IOException {
        Log.d("PuzzleBeanProxy","height:"+height);
        Log.d("PuzzleBeanProxy","value:"+stripLength);
        int stripCount = width / stripLength;
        int remain = width % stripLength;
        Log.d("PuzzleBeanProxy","temp:"+stripCount);
        Log.d("PuzzleBeanProxy","remain:"+remain);
        if (remain!=0){
            stripCount++;
        }
        Rect rect = new Rect();
        int end = 0;
        for (int i=0;i<stripCount;i++){
            Log.d("PuzzleBeanProxy","第"+i+"张");
            int start = end;
            end = end+stripLength;
            if (end>width){
                // Rect is (left, top, right, bottom): full stored width height, rows start up to
                // width for the last strip.
                rect.set(0,start,height,width);
                end = width;
            }else {
                rect.set(0,start,height,end);

            }
            // Turned 90, the displayed columns start..end are the stored rows counted from the
            // bottom.
            if (rotate==90){
                rect.set(0,width-end,height,width-start);
            }
            Log.d("PuzzleBeanProxy","left:"+0);
            Log.d("PuzzleBeanProxy","top:"+start);
            Log.d("PuzzleBeanProxy","right:"+height);
            Log.d("PuzzleBeanProxy","bottom:"+end);
            Bitmap bitmap = regionDecoder.decodeRegion(rect,null);
            String cachePath = FileUtils.getCachePath(mContext) + "/"+System.currentTimeMillis() + ".jpg";
            FileOutputStream fos = new FileOutputStream(cachePath);
            //压缩输出-》参数1：压缩格式（JPG、PNG），参数2：压缩率0~100，参数3：流
            if (rotate==90||rotate==270){
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                Log.d("PuzzleBeanProxy","bitmapWidth:"+bitmapWidth);
                Log.d("PuzzleBeanProxy","bitmapHeight:"+bitmapHeight);
                // The rotated copy replaces the decoded bitmap, which is recycled at once; the
                // bean sizes are then taken from the rotated copy.
                Bitmap rotateBitmap =  Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);
                bitmap.recycle();
                Log.d("PuzzleBeanProxy","rotateBitmap.getWidth():"+rotateBitmap.getWidth());
                Log.d("PuzzleBeanProxy","rotateBitmap.getHeight():"+rotateBitmap.getHeight());

                bitmap = rotateBitmap;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            //关闭流
            fos.close();
            //生成PuzzleBean拼图实体类
            PuzzleBean puzzleBean = new PuzzleBean();
            //拼图子空间宽度 = 这个拼图子空间的图片的宽度
            puzzleBean.setBitmapWidth(bitmap.getWidth());
            puzzleBean.setBitmapHeight(bitmap.getHeight());
            //拼图图片路径
            puzzleBean.setImagePath(cachePath);
            //原图路径
            puzzleBean.setOriginalPath(cachePath);

            //回收bitmap
            bitmap.recycle();

            //添加
            beanList.add(puzzleBean);
        }
    }

    /**
     * Cuts along height into full-width strips, each at most stripLength rows. For rotate 90 or 270 the
     * stored bitmap is height wide and width tall, so strips are cut across its columns and turned
     * back.
     */
    private void clipVertical(List<PuzzleBean> beanList, int rotate, int width, int height, BitmapRegionDecoder regionDecoder, int stripLength) throws IOException {
            // Strip count is height divided by stripLength, rounded up. Example: height 6500 gives
            // 2 with remain 500, then 3 strips, the last 500 rows tall.
            int stripCount = height / stripLength;
            int remain = height % stripLength;
            Log.d("PuzzleBeanProxy","temp:"+stripCount);
            Log.d("PuzzleBeanProxy","remain:"+remain);
            if (remain!=0){
                stripCount++;
            }
            Rect rect = new Rect();
            int end = 0;
            for (int i=0;i<stripCount;i++){
                Log.d("PuzzleBeanProxy","第"+i+"张");
                int start = end;
                end = end+stripLength;
                if (end>height){
                    rect.set(0,start,width,height);
                    end = height;
                }else {
                    rect.set(0,start,width,end);
                }
                // Displayed rows start..end are stored columns start..end for 90, and counted from
                // the stored right edge for 270.
                if (rotate==90){
                    rect.set(start,0,end,width);
                }else if (rotate==270){
                    rect.set(height-end,0,height-start,width);
                }
                // The decoded strip is rotated before it is written, so the cache file holds the
                // upright strip.
                Bitmap bitmap = regionDecoder.decodeRegion(rect,null);
                if (rotate==90||rotate==270){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    Bitmap rotateBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                }
                String cachePath = FileUtils.getCachePath(mContext) + "/"+System.currentTimeMillis() + ".jpg";

                FileOutputStream fos = new FileOutputStream(cachePath);
                //压缩输出-》参数1：压缩格式（JPG、PNG），参数2：压缩率0~100，参数3：流
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);

                //关闭流
                fos.close();

                //回收bitmap
                bitmap.recycle();

                //生成PuzzleBean拼图实体类
                PuzzleBean puzzleBean = new PuzzleBean();
                //拼图子空间宽度 = 这个拼图子空间的图片的宽度
                puzzleBean.setBitmapWidth(width);
                puzzleBean.setBitmapHeight(end - start);
                //拼图图片路径
                puzzleBean.setImagePath(cachePath);
                //原图路径
                puzzleBean.setOriginalPath(cachePath);
                //添加
                beanList.add(puzzleBean);
            }
    }
    /**
     * Items are processed in list order, and the first exception ends the pass, so strips already
     * cut are not returned. Vertical mode rejects widths over 6000 and horizontal mode rejects
     * heights over 6000, since strips are cut along the other axis only. Example: in vertical
     * mode, 1080x9000 goes to clip and yields three 3000-row strips. An image of 1080x5000 is kept
     * whole with its own path.
     */
    private List<PuzzleBean> generate(ArrayList<LocalMedia> localMedias, int type) throws Exception {
        List<PuzzleBean> result = new ArrayList<>();
        for (LocalMedia item : localMedias) {
            int width = item.getWidth();
            int height = item.getHeight();
            Log.d("PuzzleBeanProxy","width:"+width);
            Log.d("PuzzleBeanProxy","height:"+height);
            if (type == PuzzleConstant.MODE_VERTICAL && width>6000){
                throw new RuntimeException("图片宽度过大");
            }
            if (type == PuzzleConstant.MODE_HORIZONTAL && height>6000){
                throw new RuntimeException("图片高度过大");
            }
            // The rotation is read for every item but is used only when the image is clipped.
            int rotate = getRotate(item);
            if (width > 6000 || height > 6000) {
                clip(item, mContext, type, rotate,result,width,height);
            } else {
                //生成PuzzleBean拼图实体类
                PuzzleBean puzzleBean = new PuzzleBean();
                puzzleBean.setImagePath(item.getPath());
                puzzleBean.setOriginalPath(item.getPath());
                //拼图子空间宽度 = 这个拼图子空间的图片的宽度
                puzzleBean.setBitmapWidth(width);
                puzzleBean.setBitmapHeight(height);
                result.add(puzzleBean);
            }

        }
        return result;
    }

    /**
     * Returns the MediaStore orientation in degrees. It returns 0 when the Uri can't be found,
     * when the query returns null, or when the column is empty. On Q and later the path is taken
     * directly as a content Uri; before Q it is resolved by file path through queryImageUri. A
     * non-numeric value makes parseInt throw, and generate reports that as a failure.
     */
    private int getRotate(LocalMedia item) {
        String path = item.getPath();
        Uri uri;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            uri = Uri.parse(path);
        }else {
            uri  = queryImageUri(mContext, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        if (uri == null){
            Log.d("PuzzleBeanProxy","uri==null");
            return 0;
        }
        Log.d("PuzzleBeanProxy","uri:"+uri.toString());
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null){
            Log.d("PuzzleBeanProxy","query==null");
            return 0;
        }
        cursor.moveToFirst();
        String orientation = cursor.getString(cursor.getColumnIndex("orientation"));
        cursor.close();
        if (TextUtils.isEmpty(orientation)){
            return 0;
        }
        return Integer.parseInt(orientation);

    }

    /**
     * Finds the row whose _data column equals the absolute file path and appends that row's first
     * column, used as the id, to STORAGE_URI. It returns null when the query itself returns null
     * or matches nothing.
     */
    public Uri queryImageUri(Context context, String path, Uri STORAGE_URI) {
        Uri uri = null;
        // 获取游标
        Cursor cursor = null;
        // 按文件路径查询
        String data = "_data=?";
        cursor = context.getContentResolver().query(STORAGE_URI, null, data, new String[]{new File(path).getAbsolutePath()}, null);
        if(cursor == null){
            Log.d("uritest", "queryUriforAudio: uri为空 1");
            return null;
        }

        int id = -1;
        if (cursor != null) {
            // 遍历游标
            cursor.moveToFirst();
            // The loop reads one row and breaks, so only the first match counts. On an empty
            // cursor isAfterLast is already true, and id stays -1.
            while (!cursor.isAfterLast()) {
                // 获取id
                id = cursor.getInt(0);
                break;
            }

            cursor.close();
        }
        if (id == -1) {
            Log.d("uritest", "queryUriforAudio: uri为空 2");
            return null;
        }else {
            uri = Uri.withAppendedPath(STORAGE_URI,String.valueOf(id));
        }
        return uri;
    }
    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }
    /**
     * Each call submits one generate pass to a newly created single-thread executor. When generate
     * throws, only fail is posted: generate stays null, and the run returns before the success
     * post.
     */
    public void start(){

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<PuzzleBean> generate = null;
                try {
                    generate = generate(mLocalMedias,type);
                }catch (final Exception e){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack!=null){
                                mCallBack.fail(e);
                            }
                        }
                    });
                    Log.d("PuzzleBeanProxy",e.getMessage());
                    e.printStackTrace();
                }
                if (generate == null){
                    return;
                }
                Log.d("PuzzleBeanProxy","generate:"+generate);
                final List<PuzzleBean> finalGenerate = generate;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack!=null&& finalGenerate !=null){
                            mCallBack.success(finalGenerate);
                        }
                    }
                });
            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);

    }
    /**
     * Both methods run on the main thread through mHandler. A pass posts fail when generate throws
     * an Exception and success otherwise.
     */
    public interface CallBack{
        void success(List<PuzzleBean> beanList);
        void fail(Exception e);
    }

}
