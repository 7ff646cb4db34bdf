/*
 * Exercises each row of PersonCenterActivity and checks the toast, intent, service or file change
 * that each click produces. setUp resets the audit singleton and Glide, then builds a fresh
 * screen, so no test sees state left by an earlier one. Work that runs off the main thread is
 * awaited with TestHost.settleUntil, or held on a TestScheduler to control when it runs. Intents
 * are read from the shadows in the order they were started, and each read consumes one.
 */
package com.melladex.puzzle.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.services.ClearCacheService;
import com.melladex.puzzle.ui.activities.AboutActivity;
import com.melladex.puzzle.ui.activities.FeedbackActivity;
import com.melladex.puzzle.ui.activities.PersonCenterActivity;
import com.melladex.puzzle.ui.activities.UserGroupActivity;
import com.melladex.puzzle.utils.FileUtils;
import com.melladex.puzzle.utils.PackageUtils;
import com.melladex.puzzle.utils.SaveUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audit.AuditManager;
import app.presenter.SettingsPresenter;
import host.server.StubServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The mine menu (PersonCenterActivity hosting MineFragment): share, caches, market and ad, group, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Set in setUp before every test, so each test starts with a newly built screen.
     */
    private Application app;
    private PersonCenterActivity mine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHost.grantPermissions();
        // Cleared before and after each test, so an audit config set in one test does not decide
        // ad visibility in another.
        AuditManager.instance = null;
        Glide.tearDown(); // Glide is a process singleton that would keep the previous test's cache folder
        // Built only after both resets, so the screen reads a fresh audit state and a fresh Glide.
        mine = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AuditManager.instance = null;
    }

    /** The share text names the app, and the address from the config once it is fetched. */
    @Test
    public void shareAppText() throws Exception {
        mine.findViewById(R.id.rl_share).performClick();
        String plain = sharedText();
        // With no share address saved, the text is only the sentence and the app name.
        assertEquals("我发现一个好用的图片拼接软件：" + PackageUtils.getAppName(app) + ",快来试试吧！", plain);

        // The server is stopped in the finally block even when an assertion fails, so the next
        // test can start its own.
        StubServer server = TestHost.startServer();
        try {
            new SettingsPresenter().fetchShareAddress();
            // The fetch completes asynchronously, so the test polls until the saved address is no
            // longer empty before sharing again.
            assertTrue(TestHost.settleUntil(() -> !SaveUtils.getString("SHARE_ADDRESS", "").isEmpty()));
            mine.findViewById(R.id.rl_share).performClick();
            // Once fetched, the saved address is the server's base URL plus the APK path, and it
            // is appended directly to the earlier text.
            assertEquals(plain + server.baseUrl() + "/download/app-release.apk", sharedText());
        } finally {
            TestHost.stopServer(server);
        }
    }

    /** The cache row clears Glide's disk cache and starts the clearing service; template row clears only after confirming. */
    @Test
    public void clearCaches() throws Exception {
        File glideDir = Glide.getPhotoCacheDir(app);
        File glideEntry = new File(glideDir, "entry.0");
        assertTrue(glideEntry.createNewFile());
        mine.findViewById(R.id.rl_clean_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // The clearing service must be the next service started by the application, which is
        // checked by its class name.
        assertEquals(ClearCacheService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The Glide entry is removed asynchronously, so the test waits for it instead of checking
        // at once.
        assertTrue(TestHost.settleUntil(() -> !glideEntry.exists()));

        File template = new File(FileUtils.getTemplatePath(app), "双格相框/imagePath.png");
        template.getParentFile().mkdirs();
        assertTrue(template.createNewFile());
        mine.findViewById(R.id.rl_clean_template).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the cancel posted, so the following check proves
        // that cancel deleted nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(template.exists());

        mine.findViewById(R.id.rl_clean_template).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast appears only after clearing finishes, so the test waits for it before checking
        // the files.
        assertTrue(TestHost.settleUntil(() -> "已清空".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(template.getParentFile().exists());
        // Only the template subfolders are removed; the template root itself must remain a
        // directory.
        assertTrue(new File(FileUtils.getTemplatePath(app)).isDirectory());
    }

    /** Rating opens this app's market page (a toast with no market); "watch an ad" shows only with ads on, and thanks when none fills. */
    @Test
    public void rateAndWatchAnAd() throws Exception {
        mine.findViewById(R.id.rl_market).performClick();
        // With no activity able to handle a market link, the click only shows this toast.
        assertEquals("请前往应用市场进行搜索", ShadowToast.getTextOfLatestToast());
        ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity for VIEW, DEFAULT and the market scheme, so the second click can
        // resolve the link.
        pm.addIntentFilterForActivity(market, filter);
        mine.findViewById(R.id.rl_market).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // 审核版本(没有审核配置时): 不显示看广告
        assertEquals(View.GONE, mine.findViewById(R.id.rl_ad).getVisibility());
        // 审核名单里没有本渠道: 广告打开
        AuditManager.getInstance().update("{\"audit\":[{\"version\":1,\"channels\":[\"zx_test\"],\"splashChannels\":[\"zx_test\"]}]}");
        // A new screen is built and checked after the audit update; the earlier screen is not
        // rechecked.
        PersonCenterActivity again = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        View ad = again.findViewById(R.id.rl_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        // No ad fills here, so the click ends with the thanks toast, which arrives asynchronously.
        assertTrue(TestHost.settleUntil(() -> "广告加载失败了呢，感谢您的支持！".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Group (no group app: the in-app page), about, feedback and back. */
    @Test
    public void rowsOpenTheirScreens() {
        int[] rows = {R.id.rl_group, R.id.rl_about, R.id.rl_opinion};
        Class<?>[] screens = {UserGroupActivity.class, AboutActivity.class, FeedbackActivity.class};
        // The two arrays are paired by index: clicking rows[i] must start screens[i] next.
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        }
        // After the three clicks, no further activity may have been started.
        assertNull(shadowOf(mine).getNextStartedActivity());
        mine.findViewById(R.id.iv_back).performClick();
        assertTrue(mine.isFinishing());
    }

    private String sharedText() {
        // Consumes the next started activity, so each call reads the intent from the most recent
        // share click.
        Intent chooser = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT; the text is read from the
        // wrapped intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Template clearing confirmed and the screen left before the clearing runs: it still clears, with no error. */
    @Test
    public void clearTemplatesAfterLeaving() throws Exception {
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        // Work put on the io scheduler is held until triggerActions, so the screen can be
        // destroyed before the clearing runs.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // Collects the errors RxJava reports to its global handler; the test requires this list to
        // stay empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            File template = new File(FileUtils.getTemplatePath(app), "双格相框/imagePath.png");
            template.getParentFile().mkdirs();
            assertTrue(template.createNewFile());
            ActivityController<PersonCenterActivity> screen = Robolectric.buildActivity(PersonCenterActivity.class).setup();
            screen.get().findViewById(R.id.rl_clean_template).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The screen is destroyed while the clearing is still queued.
            screen.pause().stop().destroy();

            // The clearing runs only now; idling the main looper then delivers anything it posted
            // to the destroyed screen.
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new ArrayList<Throwable>(), errors);
            assertFalse(template.getParentFile().exists());
        } finally {
            // Restores the default schedulers and error handler even when an assertion fails, so
            // later tests are unaffected.
            RxJavaPlugins.reset();
        }
    }
}
