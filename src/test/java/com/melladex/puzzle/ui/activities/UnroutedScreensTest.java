/*
 * Starts activities one at a time, by explicit intent or from cached data, and checks each one's
 * main effect. These are MainActivity's output file, the mosaic screen's painted piece,
 * HomeActivity's tabs and back handling, the settings fragment, PreviewActivity, and
 * TemplatePreviewActivity filling a slot and saving. Tests that need the network start their own
 * StubServer and stop it in finally, instead of using a rule. Both mosaic tests use mosaicScreen,
 * which caches a PuzzleBean whose path is the photo's MediaStore URI, and then strokeAndSave,
 * which sends one horizontal stroke and saves.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.data.RecordRepository;
import app.puzzle.adapter.PagerFragmentAdapter;
import app.puzzle.ui.panel.PuzzleModeFragment;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.android.material.tabs.TabLayout;

import com.melladex.imageeditor.modules.mosaic.DrawMosaicViewNew;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;
import com.melladex.puzzle.bean.TemplateDetailBean;
import com.melladex.puzzle.bean.TemplatePuzzleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import host.server.StubServer;

/**
 * Screens from other versions that nothing opens: each starts by an explicit intent and does its main action.
 */
@RunWith(RobolectricTestRunner.class)
public class UnroutedScreensTest {

    @Test
    public void mainActivityStacksThePhotoThreeTimes() throws Exception {
        // A 120x80 photo; the output is expected to be 120x240, three times the height at the same
        // width.
        File photo = TestHost.photo("main.jpg", 120, 80, Color.RED);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // The "path" extra is a string list, with one entry here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putStringArrayListExtra("path", paths);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.image_beans_list);
        // One adapter item for the one path passed in.
        assertEquals(1, list.getAdapter().getItemCount());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, without decoding pixels.
        options.inJustDecodeBounds = true;
        // test.jpg in the app's external files directory is where the screen writes its result.
        BitmapFactory.decodeFile(new File(activity.getExternalFilesDir(""), "test.jpg").getAbsolutePath(), options);
        assertEquals(120, options.outWidth);
        assertEquals(240, options.outHeight);
    }

    @Test
    public void mosaicActivityPaintsTheTileTextureIntoThePiece() throws Exception {
        // The same bean object is cached, so after saving, its imagePath names the written file.
        PuzzleBean bean = new PuzzleBean();
        // the green tile texture, a wide brush, one stroke across the middle, then save
        MosaicActivity activity = mosaicScreen(bean, TestHost.photo("mosaic.jpg", 300, 300, Color.RED), 60);
        View canvas = activity.findViewById(R.id.content_view);
        strokeAndSave(activity, canvas, canvas.getHeight() / 2f);

        Bitmap saved = BitmapFactory.decodeFile(bean.getImagePath());
        // The centre (150,150) lies on the stroke, so it must be mostly green. The corner (10,10)
        // is off the stroke, so it keeps the photo's red.
        int middle = saved.getPixel(150, 150);
        assertTrue(Color.green(middle) > 150 && Color.red(middle) < 120);
        int corner = saved.getPixel(10, 10);
        assertTrue(Color.red(corner) > 200 && Color.green(corner) < 60);
    }

    /** The mosaic screen on the photo (picked: its path is its MediaStore URI on API 29+), green tiles, the brush at the size. */
    private static MosaicActivity mosaicScreen(PuzzleBean bean, File photo, int brush) throws InterruptedException {
        // The path is set to a content URI, not a file path.
        bean.setImagePath(mediaUri(photo).toString());
        // The screen reads its bean from the cache under "puzzle", so it must be put there before
        // the activity is built.
        BaseApplication.putCache("puzzle", bean);
        MosaicActivity activity = Robolectric.buildActivity(MosaicActivity.class).setup().get();
        TestHost.settle();
        RecyclerView tiles = activity.findViewById(R.id.mosaic_recyclerview);
        tiles.measure(0, 0);
        // Measuring and laying out by hand gives the tile list a 1000x200 area, so its children
        // exist before getChildAt(2) is clicked.
        tiles.layout(0, 0, 1000, 200);
        tiles.getChildAt(2).performClick();               // the green tiles
        ((SeekBar) activity.findViewById(R.id.brush_seekbar)).setProgress(brush);
        return activity;
    }

    /** One stroke at height y from 20 % to 80 % of the canvas width, then save; the screen closes. */
    private static void strokeAndSave(MosaicActivity activity, View canvas, float y) throws InterruptedException {
        // Events go to the canvas directly, so x and y are in the canvas's own coordinates. Event
        // times 0, 10 and 20 make down, move and up one gesture.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, canvas.getWidth() * 0.2f, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, canvas.getWidth() * 0.8f, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, canvas.getWidth() * 0.8f, y, 0));
        activity.findViewById(R.id.save_tv).performClick();
        // Saving finishes the screen; the test waits for that before reading the file.
        assertTrue(TestHost.settleUntil(activity::isFinishing));
    }

    private static Uri mediaUri(File photo) {
        TestHost.registerMediaStore();
        // Every row is scanned and the _data column is matched to the absolute path; the matching
        // row's _id becomes the last segment of the URI.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (photo.getAbsolutePath().equals(cursor.getString(1))) {
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                }
            }
        }
        // No row matched, so the photo is not in the media store and the test fails here.
        throw new AssertionError("not in the media store: " + photo);
    }

    @Test
    public void homeActivityPagesThroughItsTabsAndAsksBeforeExit() throws Exception {
        // Stopped in finally, so the server is released even when an assertion fails.
        StubServer server = TestHost.startServer();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TestHost.settle();
            TabLayout tabs = home.findViewById(R.id.tab_layout);
            ViewPager pager = home.findViewById(R.id.view_pager);
            assertEquals(3, tabs.getTabCount());
            // Page 0 of the pager is the puzzle mode fragment.
            assertTrue(((PagerFragmentAdapter) pager.getAdapter()).getItem(0) instanceof PuzzleModeFragment);

            tabs.getTabAt(2).select();
            assertEquals(2, pager.getCurrentItem());
            // back goes to the first tab first, then asks before leaving
            home.onBackPressed();
            assertEquals(0, pager.getCurrentItem());
            home.onBackPressed();
            // The second back starts DetainmentActivity for result instead of finishing the
            // screen.
            assertEquals(DetainmentActivity.class.getName(),
                    shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        } finally {
            TestHost.stopServer(server);
        }
    }

    @Test
    public void settingsActivityShowsThePreferences() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // The fragment must be in settings_container, and a non-null preference screen shows its
        // preferences were loaded.
        assertTrue(fragment instanceof PreferenceFragmentCompat);
        assertNotNull(((PreferenceFragmentCompat) fragment).getPreferenceScreen());
    }

    @Test
    public void previewActivityStarts() {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // After setup the decor view must report itself shown.
        assertTrue(activity.getWindow().getDecorView().isShown());
    }

    @Test
    public void templatePreviewFillsASlotFromTheGalleryAndSavesTheTemplate() throws Exception {
        StubServer server = TestHost.startServer();
        try {
            TestHost.grantPermissions();
            TestHost.registerMediaStore();
            TestHost.consentGiven();
            TestHost.photo("red.jpg", 400, 300, Color.RED);
            String json;
            try (InputStream in = new URL(server.baseUrl() + "/almanac/puzzle/1").openStream()) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The template is built and cached under "template" as in TemplateCollageTest, which
            // the preview screen reads.
            TemplateDetailBean detail = new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get("data"), TemplateDetailBean.class);
            TemplatePuzzleBean template = new TemplatePuzzleBean(detail);
            BaseApplication.putCache("template", template);
            TemplatePreviewActivity preview = Robolectric.buildActivity(TemplatePreviewActivity.class).setup().get();
            assertTrue(TestHost.settleUntil(() -> preview.templateView.puzzleBean != null));

            // the first slot, where the view shows it, takes a photo from the gallery cropped by the picker
            TestHost.drawScreen(preview);
            RectF slot = template.getImageInfos().get(0).getTouchRect();
            Activity picker = TemplateCollageTest.pickPhoto(preview,
                    () -> TestHost.tap(preview.templateView, slot.centerX(), slot.centerY()), "red.jpg");
            ShadowActivity.IntentForResult cropIntent = shadowOf(picker).getNextStartedActivityForResult();
            Activity crop = TestHost.confirmCrop(cropIntent.intent);
            shadowOf(picker).receiveResult(cropIntent.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
            // Waits until slot 0's mode is 0, after the picker has handled uCrop's result.
            assertTrue(TestHost.settleUntil(() -> template.getLocationInfos().get(0).getMode() == 0));

            TestHost.drainStarted(preview); // the screens opened so far (the gallery's crop)
            // one slot left empty: generating asks first
            preview.generateButton.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button goes on with one slot left empty. The result screen starts
            // later, so the test polls for its intent.
            assertTrue(TestHost.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null));
            Intent result = shadowOf(preview).getNextStartedActivity();
            assertEquals(CommonImageActivity.class.getName(), result.getComponent().getClassName());
            Bitmap saved = TestHost.read(result.getStringExtra("path"));
            // Width 600 is the template's width. The first slot's centre must be red, and (300,10)
            // must match the colour checked at the same point in the collage test.
            assertEquals(600, saved.getWidth());
            TestHost.assertNear(Color.RED, saved.getPixel(300, 220), 23);
            TestHost.assertNear(0xFFC8A87C, saved.getPixel(300, 10), 23);
            // The first record loaded must carry type 5, as the template collage's record does in
            // TemplateCollageTest.
            assertEquals(5, RecordRepository.INSTANCE.loadRecords().get(0).getType());
        } finally {
            TestHost.stopServer(server);
        }
    }

    // --- mosaic screen: a letterboxed picture ---

    @Test
    public void mosaicActivityStrokeNearTheTopOfAWidePictureStaysThere() throws Exception {
        PuzzleBean bean = new PuzzleBean();
        // A 300x100 picture with a narrow brush of 10, so a stroke drawn off its intended row
        // would miss the checked pixel.
        MosaicActivity activity = mosaicScreen(bean, TestHost.photo("wide.jpg", 300, 100, Color.RED), 10);
        DrawMosaicViewNew canvas = activity.findViewById(R.id.content_view);
        // drawRect is the area the picture fills inside the letterboxed canvas; its top plus a
        // tenth of its height maps to picture row 10 of 100.
        strokeAndSave(activity, canvas, canvas.drawRect.top + canvas.drawRect.height() / 10);   // picture row 10

        // Pixel (150,10) of the saved file must be green, which shows the stroke landed on picture
        // row 10 and was not moved by the letterbox margin.
        int stroke = BitmapFactory.decodeFile(bean.getImagePath()).getPixel(150, 10);
        assertTrue(Integer.toHexString(stroke), Color.green(stroke) > 150 && Color.red(stroke) < 120);
    }
}
