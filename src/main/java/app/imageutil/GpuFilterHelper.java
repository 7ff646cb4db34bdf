package app.imageutil;

import android.graphics.Bitmap;

import com.melladex.puzzle.base.BaseApplication;

import e.a.a.a.a.c.b0;
import e.a.a.a.a.c.g1;
import e.a.a.a.a.c.g_2;
import e.a.a.a.a.c.j1;
import e.a.a.a.a.c.q;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class GpuFilterHelper {

    /**
     * type 1 to 4 picks one of four filters; any other value leaves filter null. percentage goes
     * to AdjustSupport as the intensity.
     */
    public static Bitmap applyFilter(Bitmap source, int type, int percentage){
        b0 filter = null;
        switch (type){
            case 1:
                filter = new g_2();
                break;
            case 2:
                filter = new g1();
                break;
            case 3:
                filter = new q();
                break;
            case 4:
                filter = new j1();
                break;
        }
        //process image
        GPUImage image = new GPUImage(BaseApplication.appContext);
        image.w(GPUImage.ScaleType.CENTER_INSIDE);
        image.s(source);
        //adjust - set percentage
        AdjustSupport adjustSupport = new AdjustSupport(filter);
        // The intensity is set on the filter before the filter is passed to the image.
        adjustSupport.setIntensity(percentage);
        image.p(filter);
        return image.j();
    }
}
