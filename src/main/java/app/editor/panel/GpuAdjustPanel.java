/*
 * Adjustment panel for one GPU image adjustment at a time: selectAdjustment picks a GPUImage
 * filter for a type code, shows it live on the host and resets the slider to 50. Moving the slider
 * sends the value to AdjustSupport and the host. Confirm renders mBitmap with GpuFilterHelper at
 * that value, shows the result and records an AdjustFilter in the edit chain. setCallback must
 * come before selectAdjustment, and setSourceBitmap before Confirm.
 */
package app.editor.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melladex.puzzle.R;

import app.editor.core.AdjustFilter;
import app.editor.core.FilterView;
import app.imageutil.AdjustSupport;
import app.imageutil.GpuFilterHelper;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

public class GpuAdjustPanel implements EditPanel, View.OnClickListener {
  //编辑组件界面控件
  public View rootView;
  public ViewGroup parent;
  public ImageView cancelButton;
  public ImageView confirmButton;
  public SeekBar intensityBar;
  public TextView label;
  //上下文
  public Context context;
  public LayoutInflater inflater;
  //控制属性
  public boolean attached = false;

  /**
   * Must be set before selectAdjustment, which calls it directly.
   */
  public AdjustListener callback;

  //功能分发相关
  public int type = 0;
  /**
   * Current GPUImage filter; replaced only for type codes 1 to 5.
   */
  public GPUImageFilter effect; //可能是以gpu图像处理为基础的
  public AdjustSupport adjustSupport; //图像处理封装类

  public GpuAdjustPanel(Context context, ViewGroup parent) {
    this.context = context;
    this.parent = parent;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootView = inflater.inflate(R.layout.include_adjust_operations, this.parent, false);
    cancelButton = rootView.findViewById(R.id.adjustCancelButton);
    confirmButton = rootView.findViewById(R.id.adjustConfirmButton);
    intensityBar = rootView.findViewById(R.id.adjust_intensity_bar);
    label = rootView.findViewById(R.id.adjustLabel);
    cancelButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    // Creates seekListener, which selectAdjustment binds to the slider again after each reset.
    initSeekListener();
  }

  public void setSourceBitmap(Bitmap bitmap) {
    mBitmap = bitmap;
  }

  public void selectAdjustment(int type) {
    this.type = type;
    // 1 brightness, 2 saturation, 3 contrast, 4 sharpen, 5 sketch; any other code keeps the
    // previous effect. Only 3 and 4 set the label text, so other types keep whatever label was set
    // last.
    switch (type) {
      case 1:
        effect = new GPUImageBrightnessFilter();
        break;
      case 2:
        effect = new GPUImageSaturationFilter();
        break;
      case 3:
        effect = new GPUImageContrastFilter();
        label.setText("对比度:");
        break;
      case 4:
        effect = new GPUImageSharpenFilter();
        label.setText("锐化:");
        break;
      case 5:
        effect = new GPUImageSketchFilter();
        break;
    }
    //立即显示
    callback.setEffect(effect);
    adjustSupport = new AdjustSupport(effect);
    if(adjustSupport.isSupported()) {
      intensityBar.setVisibility(View.VISIBLE);  //显示调节条
      label.setVisibility(View.VISIBLE);
    } else {
      intensityBar.setVisibility(View.GONE);
      label.setVisibility(View.GONE);
    }
    // The listener is detached while the slider resets to 50 so the reset pushes no intensity to
    // the new effect, then reattached for the user's moves.
    intensityBar.setOnSeekBarChangeListener(null);
    intensityBar.setProgress(50);  //分界点
    intensityBar.setOnSeekBarChangeListener(seekListener);  //重新绑定
  }

  public void setCallback(AdjustListener callback) {
    this.callback = callback;
  }

  //显示在画布上
  public void show() {
    if(!attached) {
      parent.addView(rootView);
      attached = true;
    }
    if(callback != null) {
      callback.show();
    }
  }

  @Override
  public void hide() {
    if(attached) {
      parent.removeView(rootView);
      attached = false;
    }
    if(callback != null) {
      callback.clearFilters();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.adjustCancelButton:
        // Cancel only hides; hide's clearFilters lets the host drop the live effect.
        hide();
        break;
      case R.id.adjustConfirmButton:
        // 50 counts as unchanged, so confirm then closes without rendering or recording anything.
        if(intensityBar.getProgress() == 50) {
          hide();
          Log.d("GpuImageHelper","拦截了");
          break;
        }
        //执行GPUImage,并显示结果
        Log.d("GpuImageHelper","mBitmap:"+mBitmap);
        // Renders synchronously on the calling thread from mBitmap, the type code and the slider
        // value: contrast at 80 becomes applyFilter(mBitmap, 3, 80).
        Bitmap tmp = GpuFilterHelper.applyFilter(mBitmap,type,intensityBar.getProgress());
        callback.update(tmp); //显示结果
        //将本次结果存入链中记录
        callback.addFilter(new AdjustFilter(type,intensityBar.getProgress()));
        hide();
    }
  }

  public interface AdjustListener extends FilterView {
    void setEffect(GPUImageFilter base);
    void setIntensity(int intensity);

    @Override
    void update(Bitmap bitmap);
  }

  public SeekBar.OnSeekBarChangeListener seekListener;
  /**
   * Source image for Confirm, set through setSourceBitmap.
   */
  public Bitmap mBitmap;

  public final void initSeekListener() {
    seekListener = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // Fires on every change while bound; adjustSupport and callback are already set by then,
          // because selectAdjustment assigns them before binding this listener.
          adjustSupport.setIntensity(progress);
          callback.setIntensity(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    };
  }
}
