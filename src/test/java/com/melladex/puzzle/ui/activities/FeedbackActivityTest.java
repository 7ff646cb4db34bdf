/*
 * Exercises FeedbackActivity against a TestHost server rule. A valid form is submitted, and what
 * the server stored is read back through its /stub/feedback listing. Invalid forms must stop with
 * a toast before any request. Both tests read server state only through feedbackOnServer.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The feedback form posts text and phone to the server, which stores them. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * JUnit makes a new test instance, and so a new rule, for each test;
     * validationStopsBeforeRequest expects the stored list to start empty.
     */
    @Rule
    public final TestHost.Server server = new TestHost.Server();

    @Before
    public void setUp() throws Exception {
        TestHost.grantPermissions();
    }

    @Test
    public void submitStoresFeedbackOnServer() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.feedback_input);
        input.setText("拼长图时希望能调边框颜色");
        // The counter shows the typed length over the 300 limit: the message has 12 characters,
        // giving 12/300.
        assertEquals("12/300", ((TextView) activity.findViewById(R.id.word_count)).getText().toString());
        ((EditText) activity.findViewById(R.id.contact_input)).setText("13800138000");
        activity.findViewById(R.id.submit_button).performClick();

        assertTrue(TestHost.settleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        JsonArray stored = feedbackOnServer();
        // Exactly one feedback item must be stored for a single submit.
        assertEquals(1, stored.size());
        JsonObject item = stored.get(0).getAsJsonObject();
        assertEquals("拼长图时希望能调边框颜色", item.get("content").getAsString());
        // The phone number is stored under the contactUs key, the message under content.
        assertEquals("13800138000", item.get("contactUs").getAsString());
        // 表单保持打开
        assertTrue(!activity.isFinishing());
    }

    /** Checks in order: message, phone, phone length; a failed check sends nothing. */
    @Test
    public void validationStopsBeforeRequest() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.feedback_input);
        EditText phone = activity.findViewById(R.id.contact_input);
        // Each row is the message, the phone and the expected toast; the third phone has 10 digits
        // where the valid one has 11.
        String[][] cases = {
                {"", "13800138000", "请填写反馈内容"},
                {"内容", "", "请填写电话"},
                {"内容", "1380013800", "电话格式有误"},
        };
        for (String[] c : cases) {
            input.setText(c[0]);
            phone.setText(c[1]);
            activity.findViewById(R.id.submit_button).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The counter follows the message length, so the empty message shows 0/300.
            assertEquals(c[0].length() + "/300", ((TextView) activity.findViewById(R.id.word_count)).getText().toString());
        }
        // Settling first means a request sent by any of the clicks would be counted below.
        TestHost.settle();
        assertEquals(0, feedbackOnServer().size());
    }

    private JsonArray feedbackOnServer() throws Exception {
        // Fetches the stored feedback over HTTP and parses the UTF-8 body; a body that is not a
        // JSON array makes getAsJsonArray throw IllegalStateException.
        try (InputStream in = new URL(server.baseUrl() + "/stub/feedback").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }
}
