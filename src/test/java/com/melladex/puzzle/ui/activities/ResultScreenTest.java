/*
 * Tests the result screen opened on an image saved to the gallery in setUp, covering its
 * rendering, the size, date and path info, the share and feedback actions, and when the rate
 * prompt appears. open builds CommonImageActivity with that path and settles pending work; the
 * rate test calls it several times, each call counting as another visit, with SaveUtils values
 * written along the way staying in place between calls. That test steers the prompt by resetting
 * ShadowDialog and rewriting last_comment_time between visits.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.dialog.RateDialog;
import app.image.BitmapUtils;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.utils.SaveUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The result screen: the saved image, its size/date/path, share, feedback; and the rate prompt rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    private String path;

    @Before
    public void setUp() {
        TestHost.registerMediaStore();
        Bitmap image = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A single flat colour, so the centre pixel of the drawn view can be checked regardless of
        // scaling.
        image.eraseColor(Color.MAGENTA);
        // saved into the gallery as the save tasks do: a content URI comes back
        path = BitmapUtils.saveToGallery(RuntimeEnvironment.getApplication(), "result.png", "image/png", image);
    }

    private CommonImageActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonImageActivity.class).putExtra("path", path);
        // A new activity per call.
        CommonImageActivity screen = Robolectric.buildActivity(CommonImageActivity.class, intent).setup().get();
        // Lets pending image loading and prompt logic finish before the caller checks views or
        // dialogs.
        TestHost.settle();
        return screen;
    }

    @Test
    public void showsTheSavedImageWithItsInfoAndShares() throws Exception {
        CommonImageActivity screen = open();
        View image = screen.findViewById(R.id.large_image);
        // The view is drawn into a bitmap of its own size so its displayed pixels can be read.
        Bitmap drawn = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(drawn));
        // The alpha byte is forced to opaque so only the RGB value is compared.
        assertEquals(Color.MAGENTA, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) | 0xFF000000);

        // The size text uses width*height of the saved image, here 640*480.
        assertEquals("640*480", ((TextView) screen.findViewById(R.id.size_text)).getText().toString());
        TextView pathText = screen.findViewById(R.id.path_text);
        // The path row starts hidden and appears only after the info row is tapped.
        assertEquals(View.GONE, pathText.getVisibility());
        screen.findViewById(R.id.info_layout).performClick();
        assertEquals(View.VISIBLE, pathText.getVisibility());
        assertTrue(pathText.getText().toString().endsWith("/DCIM/result.png"));
        // The date must be in yyyy-MM-dd HH:mm:ss form.
        assertTrue(((TextView) screen.findViewById(R.id.date_text)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser whose wrapped SEND intent carries the gallery URI as
        // its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(path), send.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.layout_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratePromptComesFromTheSecondVisitAndRespectsTheUsersChoice() throws Exception {
        open();
        // The first visit shows no rate prompt.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);

        open();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        rate.findViewById(R.id.laterButton).performClick();
        // Choosing later must store 3 under silent_strategy.
        assertEquals(3, SaveUtils.getInt("silent_strategy", 0));

        // "later" keeps it away for a while, then it asks again
        ShadowDialog.reset();
        open();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        // Backdates the last prompt by three days, 3*24*3600*1000 = 259,200,000 ms, which is
        // enough for the next visit to ask again.
        SaveUtils.putLong("last_comment_time", System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        open();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);

        // after going to the market it never asks again
        ShadowDialog.getLatestDialog().findViewById(R.id.marketButton).performClick();
        ShadowDialog.reset();
        // Zeroing the time removes the wait as a reason, so only the market choice can keep the
        // prompt away.
        SaveUtils.putLong("last_comment_time", 0);
        open();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertNotNull(path);
    }
}
