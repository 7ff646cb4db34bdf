/*
 * Walks the template collage from start to finish in Robolectric. Home tile 0 opens the list, the
 * first template is confirmed and edited, each slot is filled through the gallery and uCrop, and
 * generating writes a JPEG that is checked pixel by pixel along with its record. A second test
 * fills a slot on the preview screen instead, using a template fetched straight from the server
 * and put in the application cache, then crops it again from the slot menu. The static helpers map
 * template points to view and window pixels and drive the gallery; pickPhoto is also called from
 * the authoring and unrouted-screen tests.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.RecordRepository;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import com.luck.picture.lib.adapter.PictureImageGridAdapter;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.ImageInfo;
import com.melladex.puzzle.bean.RecordBean;
import com.melladex.puzzle.bean.TemplateDetailBean;
import com.melladex.puzzle.bean.TemplatePuzzleBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The template collage: home tile 0 → template list → confirm → edit, two slots filled from the gallery through
 * uCrop, generate → LoadingActivity type 1 → the JPEG in the gallery and its record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateCollageTest {

    @Rule
    public final TestHost.Server server = new TestHost.Server();

    @Before
    public void setUp() throws Exception {
        TestHost.grantPermissions();
        TestHost.registerMediaStore();
        TestHost.consentGiven();
    }

    @Test
    public void templateFilledWithTwoPhotosIsSavedAsJpeg() throws Exception {
        // One landscape photo and one portrait photo, so filling the landscape slot has to change
        // the blue photo's shape.
        TestHost.photo("red.jpg", 400, 300, Color.RED);
        TestHost.photo("blue.jpg", 300, 400, Color.BLUE);

        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestHost.clickTile(home, 0);
        TemplateActivity list = Robolectric.buildActivity(TemplateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The rows are counted only after templateAdapter is set, once the first page has arrived.
        assertTrue(TestHost.settleUntil(() -> list.templateAdapter != null));
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // The server serves two templates; the first row's title is checked before that row is
        // tapped.
        assertTrue(TestHost.settleUntil(() -> recycler.getChildCount() == 2));
        TextView firstTitle = recycler.getChildAt(0).findViewById(R.id.tv_item_template_title);
        assertEquals("双格相框", firstTitle.getText().toString());
        recycler.getChildAt(0).performClick();

        TemplateConfirmActivity confirm = Robolectric.buildActivity(TemplateConfirmActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView title = confirm.findViewById(R.id.tv_template_confirm_title);
        // The details load asynchronously, so the test waits for a non-empty title before tapping
        // OK.
        assertTrue(TestHost.settleUntil(() -> title.getText().length() > 0));
        confirm.findViewById(R.id.tv_template_confirm_ok).performClick();

        TemplateEditActivity edit = Robolectric.buildActivity(TemplateEditActivity.class,
                shadowOf(confirm).getNextStartedActivity()).setup().get();
        // fillSlot reads the slot positions from templatePuzzleBean, so it must be bound first.
        assertTrue(TestHost.settleUntil(() -> edit.templatePuzzleBean != null));
        fillSlot(edit, 0, "red.jpg");
        // one slot still empty: generating asks first
        edit.findViewById(R.id.tv_generate).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message must contain the expected count text. The negative button then dismisses the
        // dialog without generating, so the second slot can still be filled.
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("1张"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        fillSlot(edit, 1, "blue.jpg");
        // the portrait photo was cropped to the 480x320 slot
        Bitmap sticker = edit.templatePuzzleBean.getImageInfos().get(1).getStickerBitmap();
        // The blue photo is 300x400, a ratio of 0.75, but the sticker's ratio is 1.5 within 0.02,
        // which is 480/320. This shows the crop followed the slot and not the photo.
        assertEquals(1.5f, sticker.getWidth() / (float) sticker.getHeight(), 0.02f);

        // a filled slot offers its menu; crop opens uCrop on the slot's photo and the slot takes the result
        String before = edit.templatePuzzleBean.getImageInfos().get(1).getStickerPath();
        // The slot's left and top are used as its centre, which matches the centre 300,220 checked
        // in the saved file. Tapping a filled slot opens its menu dialog instead of the gallery.
        TestHost.tap(edit.findViewById(R.id.template_view), slotOnScreen(edit, 1).x, slotOnScreen(edit, 1).y);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_template_menu_clip).performClick();
        ShadowActivity.IntentForResult recrop = shadowOf(edit).getNextStartedActivityForResult();
        Activity crop = TestHost.confirmCrop(recrop.intent);
        // The recrop was started for result from the edit screen itself, so the edit screen
        // receives uCrop's result here. In fillSlot the picker receives it instead.
        shadowOf(edit).receiveResult(recrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The slot has taken the new crop once its sticker path differs from the path saved before
        // the recrop.
        assertTrue(TestHost.settleUntil(() -> !before.equals(edit.templatePuzzleBean.getImageInfos().get(1).getStickerPath())));

        // the screen shows the template fitted into the view, each photo in its slot
        Bitmap screen = TestHost.drawScreen(edit);
        // inView(300, 10) is a template point near the top centre, outside both slots. The pixel
        // there must match the expected colour within a tolerance of 23, as must each slot centre
        // in its photo's colour.
        TestHost.assertNear(0xFFC8A87C, screenPixel(edit, screen, inView(edit, 300, 10)), 23);
        TestHost.assertNear(Color.RED, screenPixel(edit, screen, slotOnScreen(edit, 0)), 23);
        TestHost.assertNear(Color.BLUE, screenPixel(edit, screen, slotOnScreen(edit, 1)), 23);

        edit.findViewById(R.id.tv_generate).performClick();
        // Generating runs through the loading screen; only after that does edit record the start
        // of the result screen.
        assertNotNull(TestHost.runLoading(edit));

        Intent result = shadowOf(edit).getNextStartedActivity();
        assertEquals(CommonImageActivity.class.getName(), result.getComponent().getClassName());
        // The "path" extra names the saved JPEG, which is read back from the file.
        String path = result.getStringExtra("path");
        Bitmap saved = TestHost.read(path);
        // the template's own size, the photos in their slots (centres 300,220 and 300,580), the frame between them
        assertEquals(600, saved.getWidth());
        assertEquals(800, saved.getHeight());
        TestHost.assertNear(Color.RED, saved.getPixel(300, 220), 23);
        TestHost.assertNear(Color.BLUE, saved.getPixel(300, 580), 23);
        TestHost.assertNear(0xFFC8A87C, saved.getPixel(300, 10), 23);
        List<RecordBean> records = RecordRepository.INSTANCE.loadRecords();
        // Exactly one record, because generation ran once; its path must be the same file.
        assertEquals(1, records.size());
        assertEquals(5, records.get(0).getType());
        assertEquals(path, records.get(0).getPath());
    }

    /** Taps the slot on the screen, picks the named photo in the gallery and confirms uCrop's frame. */
    static void fillSlot(TemplateEditActivity edit, int slot, String photo) throws Exception {
        // Drawing lays out the view, so the width and height that inView reads are set.
        TestHost.drawScreen(edit);
        PointF at = slotOnScreen(edit, slot);
        // The gallery is started for result from the edit screen, but uCrop is started from the
        // picker, so the crop result is sent back to the picker.
        Activity picker = pickPhoto(edit, () -> TestHost.tap(edit.findViewById(R.id.template_view), at.x, at.y), photo);
        ShadowActivity.IntentForResult cropIntent = shadowOf(picker).getNextStartedActivityForResult();
        Activity crop = TestHost.confirmCrop(cropIntent.intent);
        shadowOf(picker).receiveResult(cropIntent.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The slot counts as filled only when it has both a bitmap and a path.
        assertTrue(TestHost.settleUntil(() -> edit.templatePuzzleBean.getImageInfos().get(slot).getStickerBitmap() != null
                && edit.templatePuzzleBean.getImageInfos().get(slot).getStickerPath() != null));
    }

    /** Where the slot's centre shows in the template view. */
    static PointF slotOnScreen(TemplateEditActivity edit, int slot) {
        ImageInfo info = edit.templatePuzzleBean.getImageInfos().get(slot);
        return inView(edit, info.getLeft(), info.getTop());
    }

    /** A point of the template as the view shows it: the template is fitted into the view and centred. */
    static PointF inView(TemplateEditActivity edit, float x, float y) {
        View view = edit.findViewById(R.id.template_view);
        TemplatePuzzleBean template = edit.templatePuzzleBean;
        // Scale to fit inside, taking the smaller ratio. For example, a 600x800 template in a
        // 720x1000 view gives min(1.2, 1.25) = 1.2. The template then draws at 720x960, offset by
        // (0, 20), so template point (300, 220) shows at (360, 284).
        float scale = Math.min(view.getWidth() / (float) template.getWidth(), view.getHeight() / (float) template.getHeight());
        return new PointF((view.getWidth() - template.getWidth() * scale) / 2 + x * scale,
                (view.getHeight() - template.getHeight() * scale) / 2 + y * scale);
    }

    static int screenPixel(TemplateEditActivity edit, Bitmap screen, PointF inView) {
        int[] origin = new int[2];
        edit.findViewById(R.id.template_view).getLocationInWindow(origin);
        // inView is relative to the view. Adding the view's position in the window turns it into a
        // pixel of the window bitmap, with the coordinates truncated to int.
        return screen.getPixel(origin[0] + (int) inView.x, origin[1] + (int) inView.y);
    }

    /** The tap opens the gallery; the named photo is ticked and confirmed. Returns the gallery. */
    static Activity pickPhoto(Activity caller, Runnable tap, String photo) throws Exception {
        ShadowActivity screen = shadowOf(caller);
        // Earlier starts are cleared, so the next start for result taken below is the gallery that
        // the tap opens.
        TestHost.drainStarted(caller);
        TestHost.freshGallery();
        tap.run();
        Activity picker = TestHost.start(screen.getNextStartedActivityForResult().intent);
        // The plain start recorded along with the tap is discarded, so later calls to
        // getNextStartedActivity see only later screens.
        screen.getNextStartedActivity();
        RecyclerView grid = picker.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        PictureImageGridAdapter adapter = (PictureImageGridAdapter) grid.getAdapter();
        // The wait ends when the data is loaded and the grid has laid out more children than data
        // items. That means the extra camera cell is laid out too, and the view holder looked up
        // below exists.
        assertTrue(TestHost.settleUntil(() -> adapter.getSize() > 0 && grid.getChildCount() > adapter.getSize()));
        int index = 0;
        // Linear search by path suffix. If no photo matches, get throws IndexOutOfBoundsException
        // and the test fails there.
        while (!adapter.getData().get(index).getRealPath().endsWith("/" + photo)) {
            index++;
        }
        // With a camera cell first, each adapter position is one past its data index, so data 0 is
        // at position 1.
        View item = grid.findViewHolderForAdapterPosition(index + (adapter.isShowCamera() ? 1 : 0)).itemView;
        item.findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        TestHost.freshGallery();
        picker.findViewById(com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        // Confirming ends in one of two ways, and the poll stops at either: the caller records
        // another start for result, or the picker finishes.
        assertTrue(TestHost.waitFor(() -> screen.peekNextStartedActivityForResult() != null || picker.isFinishing()));
        return picker;
    }

    @Test
    public void previewRecropKeepsTheSlotShape() throws Exception {
        TestHost.photo("red.jpg", 400, 300, Color.RED);
        String json;
        // The template JSON is fetched straight from the detail endpoint, so the list and confirm
        // screens are skipped.
        try (InputStream in = new URL(server.baseUrl() + "/almanac/puzzle/1").openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the "data" member is mapped to TemplateDetailBean, which is then wrapped as the
        // preview screen expects.
        TemplatePuzzleBean template = new TemplatePuzzleBean(new Gson().fromJson(
                JsonParser.parseString(json).getAsJsonObject().get("data"), TemplateDetailBean.class));
        // The preview screen reads its template from the cache under "template", so it must be put
        // there before the activity is built.
        BaseApplication.putCache("template", template);
        TemplatePreviewActivity preview = Robolectric.buildActivity(TemplatePreviewActivity.class).setup().get();
        assertTrue(TestHost.settleUntil(() -> preview.templateView.puzzleBean != null));
        TestHost.drawScreen(preview);
        // The touch rect is used as view coordinates once drawScreen has laid the view out; no
        // inView mapping is applied.
        RectF slot = template.getImageInfos().get(0).getTouchRect();
        Activity picker = pickPhoto(preview, () -> TestHost.tap(preview.templateView, slot.centerX(), slot.centerY()), "red.jpg");
        ShadowActivity.IntentForResult cropIntent = shadowOf(picker).getNextStartedActivityForResult();
        Activity crop = TestHost.confirmCrop(cropIntent.intent);
        shadowOf(picker).receiveResult(cropIntent.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The slot's mode must read 0 after the gallery crop is applied; the recrop below must
        // turn it into 1.
        assertTrue(TestHost.settleUntil(() -> template.getLocationInfos().get(0).getMode() == 0));

        // crop again from the slot's menu: the 4:3 photo comes back in the 480x320 slot's shape
        TestHost.drainStarted(preview);
        TestHost.tap(preview.templateView, slot.centerX(), slot.centerY());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_template_menu_clip).performClick();
        ShadowActivity.IntentForResult recrop = shadowOf(preview).getNextStartedActivityForResult();
        Activity again = TestHost.confirmCrop(recrop.intent);
        shadowOf(preview).receiveResult(recrop.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(1, template.getLocationInfos().get(0).getMode());
        Bitmap clip = BitmapFactory.decodeFile(template.getLocationInfos().get(0).getClipPath());
        // The red photo is 400x300, a ratio of about 1.33, yet the clip file comes out at 1.5
        // within 0.02, the 480x320 slot's ratio.
        assertEquals(1.5f, clip.getWidth() / (float) clip.getHeight(), 0.02f);
    }
}
