/*
 * Tests app startup: the consent dialog on the splash screen, fetching config and moving on to the
 * home grid, SDK start gated on the read_protocol flag, the retry dialog when config cannot be
 * loaded, and the update prompt rules. A server rule runs around every test, and two tests point
 * the app.server system property at a different StubServer so the config request fails or comes
 * back without splash params. Results are read through Robolectric shadows, namely the latest
 * dialog, the next started activity and isFinishing, with TestHost.settleUntil waiting for the
 * asynchronous work in between.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdSdkInitializer;
import app.dialog.PrivacyDialog;
import app.dialog.UpdateDialog;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.UpdateBean;
import com.melladex.puzzle.utils.GsonUtils;
import com.melladex.puzzle.utils.SaveUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.server.StubServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The start chain: consent, splash config from the server, the home grid; and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * A JUnit rule, so it wraps each test method, including those that point app.server elsewhere.
     */
    @Rule
    public final TestHost.Server server = new TestHost.Server();

    @Before
    public void setUp() throws Exception {
        // Consent is not recorded here, so each test starts without it unless it sets
        // read_protocol itself.
        TestHost.grantPermissions();
    }

    @Test
    public void firstLaunchAsksConsentThenReachesHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        // Confirming consent lets the splash go on to load config and finish.
        dialog.findViewById(R.id.confirmButton).performClick();

        assertTrue(TestHost.settleUntil(() -> splash.isFinishing()));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        // the config served by the stand-in was stored on the way
        assertTrue(SaveUtils.getString("user_group_info", "").contains("groupKey"));

        FirstActivity home = Robolectric.buildActivity(FirstActivity.class, next).setup().get();
        TestHost.settle();
        RecyclerView grid = home.findViewById(R.id.recycler_activity_first);
        // The home grid adapter must hold 11 items.
        assertEquals(11, grid.getAdapter().getItemCount());
        // Measure and layout make the grid create its child views; without them getChildCount
        // stays 0.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        assertTrue(grid.getChildCount() > 0);

        // second launch: consent is remembered, no dialog, straight on to the home screen
        ShadowDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(TestHost.settleUntil(() -> again.isFinishing()));
        assertEquals(FirstActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sdksStartOnlyAfterConsent() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Clears the static flag so the next assertion reflects only this onCreate call.
        AdSdkInitializer.initialized = false;
        SaveUtils.putBoolean("read_protocol", false);
        // onCreate is called directly, once without consent and once with it.
        app.onCreate();
        assertFalse(AdSdkInitializer.initialized);

        SaveUtils.putBoolean("read_protocol", true);
        app.onCreate();
        assertTrue(AdSdkInitializer.initialized);
    }

    @Test
    public void failedConfigRequestOffersRetry() throws Exception {
        SaveUtils.putBoolean("read_protocol", true);
        // The current server address is kept to restore it before the retry.
        String working = System.getProperty("app.server");
        StubServer closed = StubServer.start();
        System.setProperty("app.server", closed.baseUrl());
        // The stub is stopped right after starting, leaving a base URL that nothing answers on.
        closed.stop();

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(TestHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        // The failure must leave the splash open behind the retry dialog.
        assertFalse(controller.get().isFinishing());

        // the server is back: retrying loads the config and goes on to the home screen
        System.setProperty("app.server", working);
        // The retry must run a new request against the restored address.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestHost.settleUntil(() -> controller.get().isFinishing()));
        assertEquals(FirstActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updatePromptFollowsVersionCodes() {
        SaveUtils.putBoolean("read_protocol", true);
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Reset so dialogs raised while the home screen starts do not count.
        ShadowDialog.reset();

        // installed version 1: the same version shows nothing
        home.update(update(1, 1));
        assertNull(ShadowDialog.getLatestDialog());

        // a newer version above the minimum: optional, cancelling keeps the home screen
        home.update(update(2, 1));
        Dialog optional = ShadowDialog.getLatestDialog();
        assertTrue(optional instanceof UpdateDialog);
        optional.findViewById(R.id.cancelButton).performClick();
        assertFalse(home.isFinishing());

        // below the minimum version: forced, cancelling closes the home screen
        home.update(update(3, 2));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertNotNull(forced);
        forced.findViewById(R.id.cancelButton).performClick();
        assertTrue(home.isFinishing());
    }

    private static UpdateBean update(int versionCode, int sincevsCode) {
        // Builds a reply with ret "0" and the given codes; versionName is 1. plus the code, for
        // example update(2, 1) gives 1.2, and downloadUrl is empty.
        return GsonUtils.fromJson("{\"ret\":\"0\",\"data\":{\"versionCode\":" + versionCode + ",\"sincevsCode\":"
                + sincevsCode + ",\"versionName\":\"1." + versionCode + "\",\"downloadUrl\":\"\"}}", UpdateBean.class);
    }

    /** A server without the splash params (ret not "0") offers the retry too, instead of leaving the splash hanging. */
    @Test
    public void missingSplashParamsOfferRetry() throws Exception {
        SaveUtils.putBoolean("read_protocol", true);
        // A temporary data directory for a server that serves the normal files except config.
        Path data = Files.createTempDirectory("no-params-server");
        for (String name : new String[]{"app_info.json", "fonts.json", "templates.json"}) {
            // The three other data files are copied unchanged from the stub data directory.
            Files.copy(Paths.get("stubs/host/server/data", name), data.resolve(name));
        }
        // An empty JSON object as config, so the reply has no splash params.
        Files.write(data.resolve("config.json"), "{}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.server.data", data.toString());
        // The data directory property is set only around StubServer.start and cleared right after.
        StubServer noParams = StubServer.start();
        System.clearProperty("stub.server.data");
        System.setProperty("app.server", noParams.baseUrl());
        try {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            assertTrue(TestHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
            // The splash must stay open behind the retry dialog instead of finishing.
            assertFalse(controller.get().isFinishing());
        } finally {
            noParams.stop();
            // Resolving the empty name gives the directory itself, so it is deleted last, once the
            // four files are gone.
            for (String name : new String[]{"app_info.json", "fonts.json", "templates.json", "config.json", ""}) {
                Files.delete(data.resolve(name));
            }
        }
    }
}
