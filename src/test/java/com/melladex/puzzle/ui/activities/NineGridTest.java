package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.widget.ImageView;

import app.data.RecordRepository;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.RecordBean;
import com.melladex.puzzle.utils.SaveUtils;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The nine-grid split (J10): one photo, cropped square in the gallery's uCrop, cut into nine tiles saved to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class NineGridTest {

    @Before
    public void setUp() {
        TestHost.grantPermissions();
        TestHost.registerMediaStore();
        SaveUtils.putBoolean("read_protocol", true);
        BaseApplication.instance.initSdks();
        for (RecordBean old : RecordRepository.INSTANCE.loadRecords()) {
            RecordRepository.INSTANCE.deleteRecord(old.getId());
        }
    }

    private static int regionColor(int row, int column) {
        return Color.rgb(40 + column * 90, 40 + row * 90, 200 - (row + column) * 20);
    }

    @Test
    public void squarePhotoIsCutIntoNineTilesFromTheirRegions() throws Exception {
        // a 900x900 photo of nine coloured 300x300 regions
        Bitmap photo = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(regionColor(row, column));
                canvas.drawRect(column * 300, row * 300, column * 300 + 300, row * 300 + 300, paint);
            }
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "nine.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        GridCollageTest.clickTile(home, 5);
        Activity gallery = TestHost.pickInGallery(shadowOf(home).getNextStartedActivity(), 1);
        // the gallery opens uCrop on the picked photo; the user keeps the 1:1 frame and confirms
        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ImageView cropView = ucrop.findViewById(com.luck.picture.lib.R.id.image_view_crop);
        // the cropper loads the photo on its own threads: up to 15 s on a busy machine
        for (int i = 0; i < 3 && cropView.getDrawable() == null && !ucrop.isFinishing(); i++) {
            TestHost.settleUntil(() -> cropView.getDrawable() != null || ucrop.isFinishing());
        }
        assertNotNull("uCrop ended with " + shadowOf(ucrop).getResultIntent(), cropView.getDrawable());
        shadowOf(ucrop).clickMenuItem(com.luck.picture.lib.R.id.menu_crop);
        assertTrue(TestHost.settleUntil(ucrop::isFinishing));
        shadowOf(gallery).receiveResult(crop.intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());

        Intent open = TestHost.nextStarted(home, NinePhotoActivity.class);
        NinePhotoActivity nine = Robolectric.buildActivity(NinePhotoActivity.class, open).setup().get();
        assertEquals(9, nine.photoBeans.size());
        nine.findViewById(R.id.next_button).performClick();
        Intent result = TestHost.runLoading(nine);
        assertEquals(2, result.getIntExtra("type", -1));
        assertEquals("success", result.getStringExtra("path"));

        List<RecordBean> records = RecordRepository.INSTANCE.loadRecords();
        assertEquals(9, records.size());
        Set<Integer> colors = new HashSet<>();
        for (RecordBean record : records) {
            assertEquals(4, record.getType());
            Bitmap tile = GridCollageTest.read(record.getPath());
            assertEquals(300, tile.getWidth());
            assertEquals(300, tile.getHeight());
            int center = tile.getPixel(150, 150);
            // one region each: the tile is one colour up to its edges
            for (int[] p : new int[][]{{20, 20}, {280, 20}, {20, 280}, {280, 280}}) {
                assertTrue(close(center, tile.getPixel(p[0], p[1])));
            }
            int region = nearestRegion(center);
            assertTrue(region >= 0);
            colors.add(region);
        }
        assertEquals(9, colors.size());
    }

    private static boolean close(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 10 && Math.abs(Color.green(a) - Color.green(b)) < 10
                && Math.abs(Color.blue(a) - Color.blue(b)) < 10;
    }

    private static int nearestRegion(int color) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (close(color, regionColor(row, column))) {
                    return row * 3 + column;
                }
            }
        }
        return -1;
    }
}
