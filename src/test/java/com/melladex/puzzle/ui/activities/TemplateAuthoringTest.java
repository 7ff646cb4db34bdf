/*
 * Drives the two authoring screens reached from the mine screen, using Robolectric against the
 * local HTTP server that the TestHost.Server rule provides. The first test writes three generated
 * photos and uploads each one through an image box of the template form. It then adds one mask
 * row, checks the JSON row the form builds, submits the template and opens a fresh template list
 * to find the new entry at the top. The second test fills the slot form and compares the
 * clipboard's JSON field by field. The static helpers fromMine, upload and type are shared by both
 * tests, and upload hands the gallery steps to TemplateCollageTest.pickPhoto.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The authoring tools: the template form uploads its images (the stand-in refuses a wrong signature), takes a
 * mask row and submits the template, which the template list then shows; the slot form copies its JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateAuthoringTest {

    /**
     * Wrapped around each test; the upload, submit and list requests below go to it, which is why
     * uploaded addresses are expected to start with the loopback prefix.
     */
    @Rule
    public final TestHost.Server server = new TestHost.Server();

    @Before
    public void setUp() throws Exception {
        // Both steps run before any screen starts, so the gallery that upload opens can list the
        // photos that TestHost.photo writes.
        TestHost.grantPermissions();
        TestHost.registerMediaStore();
    }

    @Test
    public void uploadedTemplateAppearsInTheList() throws Exception {
        TestHost.photo("preview.jpg", 300, 200, Color.GREEN);
        TestHost.photo("background.jpg", 600, 400, Color.YELLOW);
        TestHost.photo("mask.jpg", 400, 400, Color.GRAY); // the gallery leaves out files of 1 KB or less
        // The cast fails at once if the mine row opens some other screen.
        TemplateUploadActivity form = (TemplateUploadActivity) fromMine(R.id.rl_template_upload);

        // Each upload waits until its address field holds a server address, so the form has all
        // three addresses before it is submitted.
        upload(form, R.id.upload_image_01, "preview.jpg", R.id.edit_preview_path);
        upload(form, R.id.upload_image_02, "background.jpg", R.id.edit_image_path);
        type(form, R.id.edit_title, "横幅");
        type(form, R.id.edit_width, "600");
        type(form, R.id.edit_height, "400");

        ((TabLayout) form.findViewById(R.id.tab_upload)).getTabAt(1).select();
        // Selecting tab 1 must make the mask info area visible before the third image box and the
        // mask fields are used.
        assertEquals(View.VISIBLE, form.findViewById(R.id.insert_info_scroll).getVisibility());
        upload(form, R.id.upload_image_03, "mask.jpg", R.id.edit_mask_path);
        type(form, R.id.edit_mask_left, "300");
        type(form, R.id.edit_mask_top, "200");
        type(form, R.id.edit_mask_width, "200");
        type(form, R.id.edit_mask_height, "200");
        // Adding the mask writes a JSON array into the location field, and the test parses its
        // first element.
        form.findViewById(R.id.btn_add_mask).performClick();
        String location = ((EditText) form.findViewById(R.id.edit_location_info)).getText().toString();
        JsonObject slot = JsonParser.parseString(location).getAsJsonArray().get(0).getAsJsonObject();
        // maskNetPath is removed once its prefix is checked, because its port is not fixed here.
        // The rest can then be compared exactly: the four typed numbers plus rotate 0, which the
        // form fills in because no rotate was typed.
        assertTrue(location, slot.remove("maskNetPath").getAsString().startsWith("http://127.0.0.1:"));
        assertEquals(JsonParser.parseString("{\"left\":300,\"top\":200,\"width\":200,\"height\":200,\"rotate\":0}"), slot);

        form.findViewById(R.id.btn_upload).performClick();
        // Submitting is asynchronous, so the test settles until the expected toast is the latest
        // one, and fails if it never appears.
        assertTrue(TestHost.settleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));

        TemplateActivity list = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Three rows means the new template joined the two that the list otherwise shows
        // (TemplateCollageTest sees two on the same server).
        assertTrue(TestHost.settleUntil(() -> recycler.getChildCount() == 3));
        // sort 0 puts the new template first
        assertEquals("横幅", ((TextView) recycler.getChildAt(0).findViewById(R.id.tv_item_template_title)).getText().toString());
    }

    @Test
    public void slotFormCopiesItsJson() throws Exception {
        PatternActivity form = (PatternActivity) fromMine(R.id.rl_pattern);
        type(form, R.id.pattern_left, "150");
        type(form, R.id.pattern_top, "90");
        type(form, R.id.pattern_width, "240");
        type(form, R.id.pattern_height, "160");
        // A negative rotate checks that the sign reaches the JSON intact.
        type(form, R.id.pattern_rotate, "-5");
        type(form, R.id.pattern_mask_path, "http://puzzle.example/mask.png");
        form.findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) form.getSystemService(Context.CLIPBOARD_SERVICE);
        // Parsed JSON trees are compared, so key order does not matter, but each value and its
        // number form must match.
        assertEquals(JsonParser.parseString("{\"left\":150,\"top\":90,\"width\":240,\"height\":160,\"rotate\":-5,\"maskNetPath\":\"http://puzzle.example/mask.png\"}"),
                JsonParser.parseString(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
        assertEquals("已经复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    /** The mine screen's row opens the tool. */
    static Activity fromMine(int row) throws Exception {
        // setup() runs create, start and resume, so the row's click listener is in place before
        // the click.
        PersonCenterActivity mine = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        mine.findViewById(row).performClick();
        // The click only records the intent on the shadow; TestHost.start builds the activity the
        // intent names.
        return TestHost.start(shadowOf(mine).getNextStartedActivity());
    }

    /** Taps the image box, picks the photo; the upload's address lands in the field. */
    static void upload(TemplateUploadActivity form, int box, String photo, int field) throws Exception {
        // The box click is passed as the tap that opens the gallery, and the named photo is then
        // ticked and confirmed there.
        TemplateCollageTest.pickPhoto(form, () -> form.findViewById(box).performClick(), photo);
        EditText address = form.findViewById(field);
        // The field changes only after the upload returns, so the helper polls until it holds a
        // loopback address.
        assertTrue(TestHost.waitFor(() -> address.getText().toString().startsWith("http://127.0.0.1:")));
    }

    /**
     * Sets the text directly, with no key events, which is enough for forms that read their fields
     * on click.
     */
    static void type(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }
}
