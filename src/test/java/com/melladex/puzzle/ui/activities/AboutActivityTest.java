/*
 * Drives AboutActivity under Robolectric. The first test clicks the about rows, builds the
 * ProtocolActivity pages from the intents they start, and follows the personal-service switch
 * through its confirm dialog into SaveUtils. The update tests seed the server rule with
 * startWithAppInfo, click the update row, and follow the UpdateDialog through the download, the
 * install intent and the back and cancel behaviour. setUp grants permissions and calls
 * TestHost.freshDownloads before every test, so the APK file checks start from the same download
 * state each time.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.utils.SaveUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.dialog.UpdateDialog;

/** About page rows, update check, APK download and install intent; forced and optional update. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Each update test calls startWithAppInfo on this rule before clicking the update row;
     * agreementPrivacyAndServiceSwitch never calls it.
     */
    @Rule
    public final TestHost.Server server = TestHost.Server.whenAsked();
    /**
     * Reassigned in setUp for each test; used for resource strings, the application shadow's
     * started activities and the content resolver.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.grantPermissions();
        TestHost.freshDownloads();
    }

    @Test
    public void agreementPrivacyAndServiceSwitch() throws Exception {
        // setup() drives the activity to resumed, so its rows and switch exist before they are
        // clicked.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.rl_activity_about_protocol).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        // The protocol row sends type 0 and the privacy row type 1; the default -1 makes a missing
        // extra fail either assert.
        assertEquals(0, agreement.getIntExtra("type", -1));
        ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, agreement).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.protocol_webview));
        // The agreement text comes from the last loadDataWithBaseURL call the WebView shadow
        // recorded, so the test waits for that call instead of reading it right after setup.
        assertTrue(TestHost.settleUntil(() -> web.getLastLoadDataWithBaseURL() != null));
        String html = web.getLastLoadDataWithBaseURL().data;
        // The loaded HTML must contain the app name from resources and must not contain the
        // literal 本应用 phrase.
        assertTrue(html.contains(app.getString(R.string.app_name)));
        assertFalse(html.contains("本应用"));

        about.findViewById(R.id.rl_activity_about_privacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(1, privacy.getIntExtra("type", -1));
        page = Robolectric.buildActivity(ProtocolActivity.class, privacy).setup().get();
        // The privacy page loads a URL instead of inline HTML, so it is checked through
        // getLastLoadedUrl, including its channel query parameter.
        assertEquals("https://www.app-docs.example/puzzle/privacy.html?channel=zx_official",
                shadowOf((WebView) page.findViewById(R.id.protocol_webview)).getLastLoadedUrl());

        // 个性化服务: 默认开; 关闭要确认, 取消则仍是开
        Switch service = about.findViewById(R.id.switch_activity_about);
        assertTrue(service.isChecked());
        service.setChecked(false);
        // Unchecking the switch shows a confirmation AlertDialog, and getLatestDialog returns that
        // dialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted before the switch and the stored
        // flag are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isChecked());
        // The default false means this passes only if true was actually stored, so cancelling
        // wrote or kept true.
        assertTrue(SaveUtils.getBoolean("state_custom_service", false));
        service.setChecked(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With default true, this passes only if false was written, so confirming stores the
        // choice.
        assertFalse(SaveUtils.getBoolean("state_custom_service", true));
        // A newly built AboutActivity reads the stored value, so the off state survives into a new
        // activity.
        assertFalse(Robolectric.buildActivity(AboutActivity.class).setup().get()
                .<Switch>findViewById(R.id.switch_activity_about).isChecked());
    }

    @Test
    public void updateDownloadsApkAndOpensInstaller() throws Exception {
        // Going by updateRules, the first number is the server version and the second the
        // forced-update threshold; installed version 1 is not below 1, so version 2 is offered as
        // optional.
        server.startWithAppInfo(2, 1);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_activity_about_update).performClick();
        assertTrue(TestHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("v2.0", ((TextView) dialog.findViewById(R.id.versionText)).getText().toString());

        dialog.findViewById(R.id.downloadButton).performClick();
        // The install intent is started on the application context, so the application shadow is
        // watched, not the activity's.
        assertTrue(TestHost.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The APK is handed to the installer through the app's FileProvider authority, not as a
        // file URI.
        assertEquals("com.melladex.puzzle.TTFileProvider", uri.getAuthority());
        // Bytes read back through the content resolver must match the server's file exactly, so a
        // truncated or altered download fails here.
        byte[] served = Files.readAllBytes(Paths.get("stubs/host/server/data/download/app-release.apk"));
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(served, in.readAllBytes());
        }
        // Progress must reach the maximum of 100 once the download has finished.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        File apk = new File(app.getExternalFilesDir("download"), uri.getLastPathSegment());
        assertTrue(apk.isFile());
        // No file with the .part suffix may be left next to the finished APK.
        assertFalse(new File(apk.getPath() + ".part").exists());
    }

    /** Installed versionCode is 1: same version toasts, newer is optional, below sincevsCode is forced. */
    @Test
    public void updateRules() throws Exception {
        // Server version 1 equals the installed version, so the up-to-date toast is expected and
        // no dialog is created.
        server.startWithAppInfo(1, 1);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_activity_about_update).performClick();
        assertTrue(TestHost.settleUntil(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast())));
        // No dialog of any kind has been shown at this point.
        assertTrue(ShadowDialog.getLatestDialog() == null);

        server.startWithAppInfo(2, 1);
        about.findViewById(R.id.rl_activity_about_update).performClick();
        assertTrue(TestHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        UpdateDialog optional = (UpdateDialog) ShadowDialog.getLatestDialog();
        // Back closes the optional dialog and leaves AboutActivity running.
        optional.onBackPressed();
        assertFalse(optional.isShowing());
        assertFalse(about.isFinishing());

        // (3, 2): installed version 1 is below the threshold 2, so this update is forced.
        server.startWithAppInfo(3, 2);
        about.findViewById(R.id.rl_activity_about_update).performClick();
        // The optional dialog stays the latest until the new one is shown, so the wait is for a
        // different instance.
        assertTrue(TestHost.settleUntil(() -> ShadowDialog.getLatestDialog() != optional));
        UpdateDialog forced = (UpdateDialog) ShadowDialog.getLatestDialog();
        // Back is ignored while a forced update is shown.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        // Cancelling the forced dialog dismisses it and also finishes AboutActivity.
        forced.findViewById(R.id.cancelButton).performClick();
        assertFalse(forced.isShowing());
        assertTrue(about.isFinishing());
    }
}
