/*
 * Checks, under Robolectric, that the text sticker screen keeps its preview hidden until text is
 * typed, then draws that text in the colour of the tapped swatch. The piece the screen works on is
 * passed in through BaseApplication's cache under the key "puzzle". It therefore has to be stored
 * there before the activity is built.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The text sticker screen previews the typed text in the swatch colour picked on its colour tab. */
@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    @Rule
    public final TestHost.Server server = new TestHost.Server();

    @Before
    public void setUp() throws Exception {
        TestHost.grantPermissions();
    }

    @Test
    public void typedTextShowsInChosenColour() throws Exception {
        PuzzleBean piece = new PuzzleBean();
        // The piece carries only a path to a 400x300 one-colour photo that TestHost writes. The
        // sticker screen loads that image itself.
        piece.setImagePath(TestHost.photo("piece.jpg", 400, 300, 0xFF3366CC).getAbsolutePath());
        BaseApplication.putCache("puzzle", piece);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class);
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        // Settling here and again after the swatch tap lets the screen's pending work finish, so
        // the views read next are laid out.
        TestHost.settle();

        View preview = activity.findViewById(R.id.text_preview_view);
        assertEquals(View.GONE, preview.getVisibility());
        ((EditText) activity.findViewById(R.id.input_text)).setText("你好");
        assertEquals(View.VISIBLE, preview.getVisibility());

        // 颜色页第 4 个色块是红色 0xFFEB1D21
        RecyclerView swatches = activity.findViewById(R.id.puzzle_filter_list);
        // findViewHolderForAdapterPosition returns null for a position with no bound holder. This
        // step therefore needs the swatch list to be laid out already. Position 3 is the fourth
        // swatch.
        swatches.findViewHolderForAdapterPosition(3).itemView.performClick();
        TestHost.settle();

        // The preview is rendered offscreen at its laid-out size. A zero width or height would
        // make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shot));
        int red = 0;
        int other = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                int p = shot.getPixel(x, y);
                // Only exact ARGB matches are counted, so blended edge pixels of the glyphs count
                // toward neither total. More than 200 exact swatch-red pixels, with none of the
                // second listed colour, shows the text took the tapped swatch's colour.
                if (p == 0xFFEB1D21) {
                    red++;
                } else if (p == 0xFF4CAF50) {
                    other++;
                }
            }
        }
        assertTrue("red text pixels: " + red, red > 200);
        assertEquals(0, other);
    }
}
