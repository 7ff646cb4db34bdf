/*
 * Lists the image paths passed in the launching intent and writes a test JPEG through
 * JpegPuzzleLib. loadData wraps each path in an ImageBean for a vertical RecyclerView and then
 * calls generatePuzzleImage. That method relies on imagePaths having been filled first.
 */
package com.melladex.puzzle.ui.activities;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.BitmapUtils;
import app.puzzle.adapter.ImageBeanAdapter;

import com.jiuan.jpeglib.JpegPuzzleLib;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public ArrayList<String> imagePaths;

    @Override
    public void loadData() {
     // The intent must carry a "path" string list with at least one entry, because the loop below
     // and get(0) both depend on it.
     imagePaths = getIntent().getStringArrayListExtra("path");
     List<ImageBean>imageList=new ArrayList<>();
      for (String path:imagePaths){
          ImageBean bean=new ImageBean();
          bean.path=path;
          imageList.add(bean);
      }
      ImageBeanAdapter adapter=new ImageBeanAdapter(activity,imageList);
      recyclerView.setLayoutManager(new LinearLayoutManager(activity));
      recyclerView.setAdapter(adapter);
      recyclerView.setItemAnimator(new DefaultItemAnimator());
      generatePuzzleImage();
    }

    @Override
    public void initView() {
        recyclerView=findViewById(R.id.image_beans_list);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    public final void generatePuzzleImage() {

        for (String path:imagePaths){
            Log.d("MainActivity","path:"+path);
        }
        // The output goes to test.jpg in the app's external files directory.
        String fileAbsolutePath = getExternalFilesDir("").getAbsolutePath()+"/test.jpg";
        Bitmap bitmap = BitmapUtils.loadBitmap(activity, imagePaths.get(0));
        long[] result=new long[3];//相当于对象
        // The target height is three times the first image's height, so a 1080×720 bitmap gives
        // 1080×2160. start fills result, and its first element is the handle passed to
        // writeBitmap.
        JpegPuzzleLib.start(100,fileAbsolutePath,bitmap.getWidth(),bitmap.getHeight()*3,result);
        // The same first bitmap is written three times to fill that height. finish then receives
        // the whole result array.
        for (int i = 0; i < 3; i++) {
            JpegPuzzleLib.writeBitmap(result[0],bitmap);
        }
        JpegPuzzleLib.finish(result);
    }

    public void compound(View view){

    }













}
