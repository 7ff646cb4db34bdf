package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.melladex.imageeditor.EditorHost;
import com.melladex.imageeditor.ui.activities.EditActivity;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.bean.PuzzleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The image editor from the long-image screen: a piece edited (cropped; each tool is EditorToolsTest's), saved as
 * JPG at 50 %, and the final stitch made of the edited piece (the stitching steps are StitchJobsTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class PiecePhotoEditTest extends EditorHost {

    @Test
    public void pieceCroppedIsWhatTheStitchShows() throws Exception {
        TestHost.registerMediaStore();
        quadrants("edit.jpg", 400, 200);           // the gallery takes photos of one type together
        TestHost.photo("plain.jpg", 300, 200, Color.WHITE);
        PuzzleActivity puzzle = StitchJobsTest.open(StitchJobsTest.pick(3, 2), 2);
        int position = puzzle.puzzleList.get(0).getBitmapWidth() == 400 ? 0 : 1;      // the quadrants photo
        PuzzleBean bean = puzzle.puzzleList.get(position);
        StitchJobsTest.chooseOption(puzzle, position, R.id.optionFour);            // 编辑
        ShadowActivity.IntentForResult started = shadowOf(puzzle).getNextStartedActivityForResult();
        assertEquals(998, started.requestCode);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, started.intent).setup().get();
        settle(editor, () -> editor.freedomView.getBitmap() != null);

        click(editor, R.id.crop_layout);
        clickItem(editor, R.id.ratio_list, 1);                                       // 1:1
        click(editor, 2131296626);
        settle(editor, () -> editor.editHistory.getFilterCount() == 1);

        File file = save(editor, bean, 1, 90, 50);                                   // jpg, quality 90, 50 %
        assertEquals(new File(editor.getExternalFilesDir(""), "cache"), file.getParentFile());
        assertTrue(file.getName().endsWith(".jpg"));
        byte[] head = java.nio.file.Files.readAllBytes(file.toPath());
        assertEquals(0xFFD8, (head[0] & 0xFF) << 8 | head[1] & 0xFF);
        assertEquals(100, bean.getBitmapWidth());
        assertEquals(100, bean.getBitmapHeight());
        // the middle square: red, green / blue, yellow
        int[] colors = {RED, GREEN, BLUE, YELLOW};
        assertQuarters(read(file), 0, 100, colors);

        shadowOf(puzzle).receiveResult(started.intent, Activity.RESULT_OK, null);
        Bitmap out = TestHost.read(StitchJobsTest.saveAndShow(StitchJobsTest.toSave(puzzle), 0));
        int width = out.getWidth();
        assertQuarters(out, position == 0 ? 0 : out.getHeight() - width, width, colors);
    }

    /** The square at top y, side size, has the four colours in its quarters (left to right, top to bottom). */
    static void assertQuarters(Bitmap bitmap, int top, int size, int[] colors) {
        for (int i = 0; i < 4; i++) {
            int pixel = bitmap.getPixel(size / 4 + i % 2 * size / 2, top + size / 4 + i / 2 * size / 2);
            TestHost.assertNear(colors[i], pixel, 14);
        }
    }
}
