/*
 * Tests the nine-grid split from the home tile through the gallery's uCrop step to nine saved
 * tiles, and the early exit when the picked media has no cut path. The main test paints a photo
 * whose middle square holds nine distinct colours: regionColor gives each region's colour, and
 * nearestRegion maps a tile's centre colour back to a region index. Every tile must be square, of
 * one shared size, one colour to near its edges and matched to a different region, so the nine
 * tiles cover the nine regions exactly once.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import app.data.RecordRepository;

import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.bean.RecordBean;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The nine-grid split: one photo, cropped square in the gallery's uCrop, cut into nine tiles saved to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class NineGridTest {

    @Before
    public void setUp() {
        TestHost.grantPermissions();
        TestHost.registerMediaStore();
        TestHost.consentGiven();
    }

    /**
     * Red rises with the column, green with the row and blue falls with both; for example row 1,
     * column 2 gives rgb(220, 130, 140). Neighbouring regions differ by 90 in red or green, far
     * beyond the tolerance used when matching.
     */
    private static int regionColor(int row, int column) {
        return Color.rgb(40 + column * 90, 40 + row * 90, 200 - (row + column) * 20);
    }

    @Test
    public void photoIsCroppedSquareAndCutIntoNineTilesFromTheirRegions() throws Exception {
        // a 900x600 photo: white sides, and in its middle square nine coloured 200x200 regions
        TestHost.photo("nine.jpg", 900, 600, canvas -> {
            Paint paint = new Paint();
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    paint.setColor(regionColor(row, column));
                    // Column c spans x 150+200c to 350+200c and row r spans y 200r to 200r+200, so
                    // the nine regions fill the centred 600x600 square of the 900x600 photo.
                    canvas.drawRect(150 + column * 200, row * 200, 350 + column * 200, row * 200 + 200, paint);
                }
            }
        });

        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Home tile 5 starts the gallery for a single photo.
        TestHost.clickTile(home, 5);
        Activity gallery = TestHost.pickInGallery(shadowOf(home).getNextStartedActivity(), 1);
        // the gallery opens uCrop on the picked photo; the user keeps the frame as it opens and confirms
        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop result is passed back to the gallery by hand, which then starts the nine-grid
        // screen from the home activity.
        Activity ucrop = TestHost.confirmCrop(crop.intent);
        shadowOf(gallery).receiveResult(crop.intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());

        Intent open = TestHost.nextStarted(home, NinePhotoActivity.class);
        NinePhotoActivity nine = Robolectric.buildActivity(NinePhotoActivity.class, open).setup().get();
        // The screen must have split the cropped photo into nine entries before saving.
        assertEquals(9, nine.photoBeans.size());
        nine.findViewById(R.id.next_button).performClick();
        Intent result = TestHost.runLoading(nine);
        assertEquals(2, result.getIntExtra("type", -1));
        // Loading type 2 reports the fixed text success in the path extra instead of a single
        // image path.
        assertEquals("success", result.getStringExtra("path"));

        List<RecordBean> records = RecordRepository.INSTANCE.loadRecords();
        // One record per tile, each stored as type 4.
        assertEquals(9, records.size());
        Set<Integer> colors = new HashSet<>();
        // the crop opens square on the middle of the photo (uCrop may take it at a lower resolution)
        int size = TestHost.read(records.get(0).getPath()).getWidth();
        for (RecordBean record : records) {
            assertEquals(4, record.getType());
            Bitmap tile = TestHost.read(record.getPath());
            assertEquals(size, tile.getWidth());
            assertEquals(size, tile.getHeight());
            int center = tile.getPixel(size / 2, size / 2);
            // one region each: the tile is one colour up to its edges
            int edge = size / 10;
            for (int[] p : new int[][]{{edge, edge}, {size - edge, edge}, {edge, size - edge}, {size - edge, size - edge}}) {
                assertTrue(TestHost.near(center, tile.getPixel(p[0], p[1]), 9));
            }
            // A tile whose centre matches no region yields -1 and fails the next assertion.
            int region = nearestRegion(center);
            assertTrue(region >= 0);
            colors.add(region);
        }
        // Nine distinct region indexes mean no region was repeated or skipped.
        assertEquals(9, colors.size());
    }

    private static int nearestRegion(int color) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (TestHost.near(regionColor(row, column), color, 9)) {
                    // Region index in reading order, 0 to 8; for example row 1, column 2 gives 5.
                    return row * 3 + column;
                }
            }
        }
        return -1;
    }

    @Test
    public void aPhotoWithoutACutPathClosesTheScreenWithAMessage() {
        // the crop did not come back with a cut file
        LocalMedia media = new LocalMedia();
        // A media entry with only a content path and no cut path, as if the crop never produced a
        // file.
        media.setPath("content://media/external/images/media/1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NinePhotoActivity.class).putExtra("data", media);
        NinePhotoActivity nine = Robolectric.buildActivity(NinePhotoActivity.class, open).setup().get();
        // The screen must close itself during setup and explain why in a toast.
        assertTrue(nine.isFinishing());
        assertEquals("裁剪异常", ShadowToast.getTextOfLatestToast());
    }
}
