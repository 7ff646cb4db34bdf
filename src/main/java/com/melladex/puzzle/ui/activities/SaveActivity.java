/*
 * Lets the user choose the output size of the stitched puzzle image and then hands it off for
 * saving. loadData reads the mode extra and takes the image list from the application cache. It
 * builds a horizontal task for modes 0 and 2 and a vertical task for mode 1, sized from the first
 * image. Seek bar moves push the new size into that task and rescale the other side by the
 * starting aspect ratio. The save button caches the task under "delegate" and starts
 * LoadingActivity for a result. A successful result is stored as a record and opened in
 * CommonImageActivity.
 */
package com.melladex.puzzle.ui.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.audit.AuditChecker;
import app.data.RecordRepository;
import app.puzzle.HorizontalPuzzleTask;
import app.puzzle.PuzzleTask;
import app.puzzle.VerticalPuzzleTask;

import com.melladex.puzzle.R;
import com.melladex.puzzle.ad.gm.GMNativeAdWrapper;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;
import com.melladex.puzzle.bean.RecordBean;

import java.util.List;

public class SaveActivity extends BaseActivity implements View.OnClickListener
{
    public TextView outputSizeText,saveButton,sizeValueText,sizeLabel;
    public ImageView backButton;
    public RelativeLayout rootLayout;
    //控制大小的组件
    public SeekBar sizeSeekBar;
    //容器
    public FrameLayout adContainer;
    //数据源
    public List<PuzzleBean> puzzleList;

    /**
     * Built in loadPuzzleData and handed to LoadingActivity through the application cache. In
     * every mode, setWidth receives the chosen size, even when that size is a height.
     */
    public PuzzleTask puzzleDelegate;
    //控制输出大小的模式：0、2控制宽度，1控制高度
    public int mode;
    //初始宽度
    public int width;
    //初始高度
    public int height;
    //输出宽度
    public int outputWidth;
    //输出高度
    public int outputHeight;
    //当前值
    public int size;

    @Override
    public void initView()
    {
        rootLayout=findViewById(R.id.content_layout);
        backButton=findViewById(R.id.back_view);
        sizeSeekBar=findViewById(R.id.size_seek_bar);
        saveButton=findViewById(R.id.save_button);
        sizeValueText=findViewById(R.id.size_value_text);
        sizeLabel=findViewById(R.id.size_label_text);
        outputSizeText=findViewById(R.id.output_size_text);
        adContainer=findViewById(R.id.ad_container);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Programmatic setProgress calls report fromUser as false and are ignored here.
                // This covers the reset to 50 below and the setup in loadPuzzleData.
                if(!fromUser){
                    return;
                }
                // Values under 50 snap the bar back to 50 and pass the last accepted size to the
                // task. The size field and the size text keep that earlier value.
                if(progress<50){
                    Toast.makeText(activity,"输出尺寸过小，请重新调整",Toast.LENGTH_SHORT).show();
                    sizeSeekBar.setProgress(50);
                    if(null!=puzzleDelegate){
                        puzzleDelegate.setWidth(size);
                    }
                    return;
                }
                size=progress;
                //保存这个设置
                if(null!=puzzleDelegate){
                    puzzleDelegate.setWidth(size);
                }
                sizeValueText.setText(progress+"");
                //界面显示
                if(mode==1){
                    // In mode 1 the progress is the height and the width follows the initial
                    // ratio. For example, with width 3000, height 1080 and progress 540,
                    // outputWidth is (int)(540/1080*3000) = 1500. Other modes set the width and
                    // derive the height the same way.
                    outputHeight=progress;
                    outputWidth=(int) ((float)outputHeight/height*width);
                }else{
                    outputWidth=progress;
                    outputHeight=(int) ((float)outputWidth/width*height);
                }
                updateOutputSizeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("SaveActivity", "onStopTrackingTouch() called with: seekBar = [" + seekBar + "]");
            }
        });
    }

    /**
     * 更新输出尺寸
     */
    public final boolean updateOutputSizeText()
    {
        // Shows the last computed outputWidth and outputHeight; the return value is always true.
        outputSizeText.setText("输出尺寸为:"+outputWidth+"*"+outputHeight);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //处理活动返回
        if(requestCode==LoadingActivity.Companion.getRequestCode()&&resultCode==RESULT_OK){
            String path=data.getStringExtra("path");
            //保存记录
            saveRecord(path);
            //跳转
            Intent intent=new Intent(activity,CommonImageActivity.class);
            intent.putExtra("path",path);
            intent.putExtra("type",1);
            startActivity(intent);
        }
    }

    /**
     * 保存记录
     */
    public final void saveRecord(String path)
    {
        RecordBean recordBean=new RecordBean();
        recordBean.setTime(System.currentTimeMillis());
        recordBean.setPath(path);
        // Maps the puzzle mode to a record type: mode 0 to 0, mode 1 to 3, mode 2 to 1. Any other
        // mode calls no setType.
        switch (mode){
            case 0:
                recordBean.setType(0);
                break;
            case 1:
                recordBean.setType(3);
                break;
            case 2:
                recordBean.setType(1);
                break;
        }
        RecordRepository.INSTANCE.saveRecord(recordBean);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_save;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.back_view:
                finish();
                break;
            case R.id.save_button:
                startSaving();
                break;
        }
    }

    /**
     * 开始保存
     */
    public final void startSaving() {
        //判断尺寸
        if(puzzleDelegate.computeHeight()>65536){
            // Shown when the task reports a computed height above 65536; nothing is cached or
            // started, so the user must change the size first.
            Toast.makeText(activity,"请调整输出尺寸",Toast.LENGTH_SHORT).show();
            return;
        }
        //放入委托对象
        BaseApplication.putCache("delegate",puzzleDelegate);
        //跳转
        Intent intent=new Intent(this, LoadingActivity.class);
        // The task is cached under "delegate" before the launch, so it is in place when
        // LoadingActivity starts. The request code from LoadingActivity lets onActivityResult
        // match the reply.
        intent.putExtra("type",0);
        startActivityForResult(intent,LoadingActivity.Companion.getRequestCode());
    }

    @Override
    public void loadData() {
        //初始化数据
        if(!loadPuzzleData()){
            // A missing puzzle list has already finished the activity, so the ad and the size text
            // are skipped.
            return;
        }
        //初始化广告
        if(!loadNativeAd()){
            return;
        }
        //更新尺寸显示
        updateOutputSizeText();
    }

    /**
     * 加载拼图数据
     */
    public final boolean loadPuzzleData()
    {
        //初始化数据源
        mode=getIntent().getIntExtra("mode", 0);
        // The images come from the application cache under "puzzle_list", not from the intent.
        // When that entry is null the screen closes and loadData stops.
        puzzleList = (List<PuzzleBean>) BaseApplication.takeCache("puzzle_list");
        if(null==puzzleList)
        {
            finish();
            return false;
        }
        //公共的数据
        if(mode==0||mode==2){
            //控制宽度
            sizeLabel.setText("图片宽度：");
            // The first image's width (modes 0 and 2) or height (mode 1) is both the starting
            // value and the maximum of the bar. The output can therefore only shrink from there.
            size=puzzleList.get(0).getBitmapWidth();
        }else{
            sizeLabel.setText("图片高度：");
            size=puzzleList.get(0).getBitmapHeight();
        }
        sizeSeekBar.setMax(size);
        sizeSeekBar.setProgress(size);
        sizeValueText.setText(size+"");
        //设置拼图委托
        if(mode==0||mode==2){
            // For the horizontal task the width is fixed at size, and computeHeight supplies the
            // height that the aspect ratio in the listener uses.
            puzzleDelegate=new HorizontalPuzzleTask(activity,puzzleList,size);
            //输出宽度
            width=size;
            height=puzzleDelegate.computeHeight();
            outputWidth=width;
            outputHeight=height;
        }else{
            // For the vertical task, computeHeight gives the width while size is the height,
            // matching the mode 1 branch of the seek bar listener.
            puzzleDelegate=new VerticalPuzzleTask(activity,puzzleList,size);
            width=puzzleDelegate.computeHeight();
            height=size;
            outputWidth=width;
            outputHeight=height;
        }
        return true;
    }

    /**
     * 加载原生广告
     */
    public final boolean loadNativeAd()
    {
        // The native ad loads into adContainer only when AuditChecker enables the feature;
        // otherwise the container is left untouched.
        if(AuditChecker.isFeatureEnabled()){
            GMNativeAdWrapper nativeAdWrapper=new GMNativeAdWrapper(this,adContainer);
            nativeAdWrapper.loadAd("YOUR_NATIVE_AD_ID");
        }
        // Always returns true, so loadData continues whether or not an ad was requested.
        return true;
    }
}
