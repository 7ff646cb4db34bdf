/*
 * Checks the collage rules in two layers. PuzzleLayoutFactory is tested alone: every layout for 2
 * to 9 pieces must cover the unit frame and must rebuild from its type and index. The screens are
 * tested next. PuzzleLineActivity must reject a single picked photo, and PuzzlePatternActivity is
 * opened through open with the extras the picker passes. Photos come from TestHost and are
 * registered in the media store, and uriOf turns a file into the content URI the screens load. The
 * screen tests read the activity's pieceCount, bitmaps and progresses fields directly.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import app.puzzle.layout.CustomPuzzleLayout;
import app.puzzle.layout.PuzzleLayout;
import app.puzzle.layout.PuzzleLayoutFactory;
import app.puzzle.layout.impl.bordered.BorderedPuzzleLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the grid collages rest on: layouts per piece count, the pick of at least two photos, the
 * piece count in random and fixed modes.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageRulesTest {

    @Test
    public void everyPieceCountHasLayoutsThatTileTheFrameAndRebuildFromTheStrip() {
        // Only piece counts 2 to 9 are checked; other counts are not asked of the factory here.
        for (int n = 2; n <= 9; n++) {
            List<PuzzleLayout> layouts = PuzzleLayoutFactory.getLayouts(n);
            assertFalse("layouts for " + n, layouts.isEmpty());
            for (PuzzleLayout layout : layouts) {
                // Each layout must declare exactly as many areas as the piece count it was listed
                // under.
                assertEquals(n, layout.getAreaCount());
                float covered = 0;
                for (int i = 0; i < n; i++) {
                    RectF area = layout.getArea(i);
                    // Areas use normalized coordinates, so each must lie inside the unit square.
                    assertTrue(area.left >= 0 && area.top >= 0 && area.right <= 1 && area.bottom <= 1);
                    covered += area.width() * area.height();
                }
                // The summed area must equal 1 within 1e-3. A gap lowers the sum and an overlap
                // raises it; two halves give 0.5 + 0.5 = 1.
                assertEquals(1f, covered, 1e-3f);
                // the strip reports (type, index); the collage screen rebuilds the same layout from it
                boolean custom = layout instanceof CustomPuzzleLayout;
                // Only two layout kinds are expected: anything that is not custom is cast to
                // BorderedPuzzleLayout, and a third kind would throw ClassCastException here.
                int index = custom ? ((CustomPuzzleLayout) layout).getLayoutIndex() : ((BorderedPuzzleLayout) layout).getLayoutIndex();
                // createLayout takes type 1 for a custom layout and 0 for a bordered one, plus the
                // piece count and the index.
                PuzzleLayout rebuilt = PuzzleLayoutFactory.createLayout(custom ? 1 : 0, n, index);
                for (int i = 0; i < n; i++) {
                    // RectF equality compares all four edges exactly, so the rebuilt layout must
                    // produce the same floats.
                    assertEquals(layout.getArea(i), rebuilt.getArea(i));
                }
            }
        }
    }

    @Test
    public void randomPickNeedsTwoPhotos() throws Exception {
        TestHost.grantPermissions();
        TestHost.registerMediaStore();
        TestHost.photo("only.jpg", 400, 400, Color.RED);
        PuzzleLineActivity line = Robolectric.buildActivity(PuzzleLineActivity.class).setup().get();
        line.findViewById(R.id.btn_select).performClick();
        // peek leaves the request queued, so the same request is taken off the queue below when
        // the result is delivered.
        Intent galleryIntent = shadowOf(line).peekNextStartedActivityForResult().intent;
        // The second argument is the number of photos picked, here only the one registered photo.
        android.app.Activity gallery = TestHost.pickInGallery(galleryIntent, 1);
        // The gallery's result code and intent are delivered back to the line screen as its
        // activity result.
        shadowOf(line).receiveResult(shadowOf(line).getNextStartedActivityForResult().intent,
                shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals("请选择两张或以上图片", ShadowToast.getTextOfLatestToast());
        // the gallery was the last screen started: no collage screen after it
        assertEquals(galleryIntent, shadowOf(line).getNextStartedActivity());
        assertNull(shadowOf(line).getNextStartedActivity());
    }

    /**
     * Starts PuzzlePatternActivity with the extras the picker passes, with puzzlePosition fixed at
     * 0. It waits until the screen has either finished or recorded progress, and returns it in
     * whichever state it reached so the caller asserts which.
     */
    private static PuzzlePatternActivity open(boolean random, int count, List<String> paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzlePatternActivity.class)
                .putExtra("is_random", random).putExtra("puzzleCount", count).putExtra("puzzlePosition", 0)
                .putExtra("paths", new ArrayList<>(paths));
        PuzzlePatternActivity pattern = Robolectric.buildActivity(PuzzlePatternActivity.class, intent).setup().get();
        // The wait's result is ignored; a screen that neither finished nor progressed is still
        // returned.
        TestHost.settleUntil(() -> pattern.isFinishing() || !pattern.progresses.isEmpty());
        return pattern;
    }

    @Test
    public void pieceCountIsCappedInRandomModeAndFilledWithPlaceholdersInFixedMode() throws Exception {
        TestHost.registerMediaStore();
        List<String> paths = new ArrayList<>();
        // Eleven photos, two more than the largest piece count with layouts.
        for (int i = 0; i < 11; i++) {
            // the gallery hands over content URIs
            File photo = TestHost.photo("p" + i + ".jpg", 60, 60, Color.rgb(i * 20, 0, 0));
            // Looks up the media-store row by its _data path, the same lookup uriOf performs.
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id"}, "_data=?", new String[]{photo.getAbsolutePath()}, null)) {
                c.moveToFirst();
                paths.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)).toString());
            }
        }
        // Random mode with count 0 and eleven photos caps the pieces at 9.
        PuzzlePatternActivity random = open(true, 0, paths);
        assertEquals(9, random.pieceCount);
        RecyclerView strip = random.findViewById(R.id.selectable_list);
        // The layout strip offers every 9-piece layout the factory has.
        assertEquals(PuzzleLayoutFactory.getLayouts(9).size(), strip.getAdapter().getItemCount());

        // the health-code screen: 4 slots, 2 photos, 2 placeholders
        PuzzlePatternActivity fixed = open(false, 4, paths.subList(0, 2));
        // bitmaps holds one entry per slot, placeholders included, so its size follows the fixed
        // count, not the number of photos.
        assertEquals(4, fixed.bitmaps.size());

        // An empty path list finishes the screen with the 图片地址出错 toast.
        PuzzlePatternActivity none = open(true, 0, new ArrayList<>());
        assertTrue(none.isFinishing());
        assertEquals("图片地址出错", ShadowToast.getTextOfLatestToast());
    }

    /** The content URI the gallery hands over for a photo on the device. */
    private static String uriOf(File photo) {
        // moveToFirst's result is not checked, so the file must already be in the media store or
        // getLong fails.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{photo.getAbsolutePath()}, null)) {
            c.moveToFirst();
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)).toString();
        }
    }

    @Test
    public void aPhotoThatCannotBeLoadedClosesTheCollageWithAMessage() throws Exception {
        TestHost.registerMediaStore();
        // a thin strip: scaled to the screen it is less than a pixel wide
        String strip = uriOf(TestHost.photo("strip.png", 2, 600, Color.RED));
        // Fixed mode with two slots, both filled with the same thin strip.
        PuzzlePatternActivity pattern = open(false, 2, Arrays.asList(strip, strip));
        // The failed load finishes the screen and shows the 图片异常 toast.
        assertTrue(pattern.isFinishing());
        assertEquals("图片异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplacementThatCannotBeLoadedKeepsThePieceAndSaysSo() throws Exception {
        TestHost.registerMediaStore();
        String photo = uriOf(TestHost.photo("kept.jpg", 60, 60, Color.RED));
        // Two fixed slots and one photo: slot 0 holds the photo and slot 1 a placeholder.
        PuzzlePatternActivity pattern = open(false, 2, Collections.singletonList(photo));
        Bitmap before = pattern.bitmaps.get(0);
        // the gallery returns a file that is no image
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        Files.write(broken.toPath(), "no image".getBytes());
        LocalMedia media = new LocalMedia();
        media.setPath(broken.getAbsolutePath());
        // The picker result is delivered directly with request code 188 and RESULT_OK, wrapping
        // the broken file through PictureSelector.putIntentResult.
        pattern.onActivityResult(188, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        assertTrue(TestHost.settleUntil(() -> "图片异常".equals(ShadowToast.getTextOfLatestToast())));
        // Slot 0 must still equal the bitmap read before the replacement was attempted.
        assertEquals(before, pattern.bitmaps.get(0));
    }
}
