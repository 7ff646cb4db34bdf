/*
 * Drives two grid-collage flows end to end under Robolectric: flat-coloured photos are seeded, a
 * home tile is tapped, the photos are picked in the gallery, the collage screen is built, and the
 * result is saved and checked. Both tests end in saveAndShow, which clicks save, lets
 * TestHost.runLoading produce the loading result and checks that the result screen is started with
 * the same path. contains then scans the saved bitmap for every seeded colour. setUp grants
 * permissions, registers the media store and records consent before each test.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.data.RecordRepository;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.bean.RecordBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Grid collages from the home screen (by layout, and the health code one), saved through LoadingActivity
 * and shown on the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GridCollageTest {

    /**
     * One distinct colour per photo, indexed by photo number, so each colour found in the saved
     * collage proves that photo was drawn into it.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Before
    public void setUp() throws Exception {
        TestHost.grantPermissions();
        TestHost.registerMediaStore();
        TestHost.consentGiven();
    }

    @Test
    public void healthCodeCollageOfFourPhotosIsSavedAndShown() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Each photo is a 300x500 JPEG filled with its colour, named code0.jpg to code3.jpg.
            TestHost.photo("code" + i + ".jpg", 300, 500, COLORS[i]);
        }
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Home tile 2 starts the gallery directly; the pick result later starts the collage screen
        // from the home activity.
        TestHost.clickTile(home, 2);
        TestHost.pickInGallery(shadowOf(home).getNextStartedActivity(), 4);

        Intent open = TestHost.nextStarted(home, PuzzlePatternActivity.class);
        // The collage screen must be opened with hideTools set, since the default passed here is
        // false.
        assertTrue(open.getBooleanExtra("hideTools", false));
        PuzzlePatternActivity pattern = Robolectric.buildActivity(PuzzlePatternActivity.class, open).setup().get();
        // Waits until the screen holds one progresses entry per picked photo, so saving does not
        // start before all four are in.
        assertTrue(TestHost.settleUntil(() -> pattern.progresses.size() == 4));
        assertEquals(View.VISIBLE, pattern.findViewById(R.id.tv_text_hint).getVisibility());

        // The path is kept to compare against the history record written by the save.
        String path = saveAndShow(pattern);
        Bitmap saved = TestHost.read(path);
        for (int color : COLORS) {
            assertTrue("colour " + Integer.toHexString(color), contains(saved, color));
        }
        // The saved collage must be stored as a history record of type 6 under the same path.
        RecordBean record = RecordRepository.INSTANCE.loadRecords().get(0);
        assertEquals(path, record.getPath());
        assertEquals(6, record.getType());
    }

    @Test
    public void gridCollageOfThreePhotosByLayoutIsSavedWithThosePhotos() throws Exception {
        for (int i = 0; i < 3; i++) {
            TestHost.photo("grid" + i + ".jpg", 400, 400, COLORS[i]);
        }
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Tile 1 opens the layout chooser, which picks photos through a for-result call instead.
        TestHost.clickTile(home, 1);
        PuzzleLineActivity line = Robolectric.buildActivity(PuzzleLineActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // the row of layouts for 3 photos (rows start at 2), second layout
        RecyclerView row = line.findViewById(R.id.rv_pattern_list2);
        // Waits for at least two layout items so that index 1, the second layout, exists.
        assertTrue(TestHost.settleUntil(() -> row.getChildCount() > 1));
        row.getChildAt(1).performClick();
        // peek only reads the pending request; the get call below consumes it and delivers the
        // gallery's result code and intent back to the chooser.
        Intent galleryIntent = shadowOf(line).peekNextStartedActivityForResult().intent;
        Activity gallery = TestHost.pickInGallery(galleryIntent, 3);
        shadowOf(line).receiveResult(shadowOf(line).getNextStartedActivityForResult().intent,
                shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        Intent open = TestHost.nextStarted(line, PuzzlePatternActivity.class);
        // The extras must carry the photo count and the index of the clicked layout, here 3 and 1.
        assertEquals(3, open.getIntExtra("puzzleCount", 0));
        assertEquals(1, open.getIntExtra("puzzlePosition", -1));
        PuzzlePatternActivity pattern = Robolectric.buildActivity(PuzzlePatternActivity.class, open).setup().get();
        assertTrue(TestHost.settleUntil(() -> pattern.progresses.size() == 3));

        Bitmap saved = TestHost.read(saveAndShow(pattern));
        for (int i = 0; i < 3; i++) {
            assertTrue("colour " + i, contains(saved, COLORS[i]));
        }
    }

    /** Save on the collage screen, LoadingActivity type 4 writes the image, the result screen opens on it. */
    static String saveAndShow(Activity editor) throws Exception {
        // The save button must exist on every editor passed in, since findViewById is used without
        // a null check.
        editor.findViewById(R.id.menu_save).performClick();
        Intent result = TestHost.runLoading(editor);
        // The loading step must report type 4 for this save.
        assertEquals(4, result.getIntExtra("type", -1));
        String path = result.getStringExtra("path");
        // The result screen must be started by the editor, not by the loading activity, and open
        // on the same path.
        Intent show = TestHost.nextStarted(editor, CommonImageActivity.class);
        assertEquals(CommonImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(path, show.getStringExtra("path"));
        return path;
    }

    /** Some pixel of the image is within a few levels of the colour (JPEG photos). */
    static boolean contains(Bitmap bitmap, int color) {
        // Samples every fourth pixel in both directions, one pixel in sixteen, and stops at the
        // first one within tolerance 7 of the colour; a 300x500 photo scaled into the collage
        // still leaves many samples in its area.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (TestHost.near(color, bitmap.getPixel(x, y), 7)) {
                    return true;
                }
            }
        }
        // No sampled pixel matched; a colour confined to a strip narrower than four pixels can be
        // missed.
        return false;
    }
}
