/*
 * Drives FirstActivity, the home screen, through its start-up work, its tiles and its back
 * handling. The start test puts a newer version on the server and files into the cache and
 * pictures folders. It then checks the stored settings, the update dialog and the
 * ClearCacheService the screen starts, running that service by hand. The tile tests change what
 * the package manager reports as installed between clicks and check which screen, link or toast
 * results. The back test walks the exit dialog once for each of its buttons.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.WindowManager;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.services.ClearCacheService;
import com.melladex.puzzle.utils.FileUtils;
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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.dialog.UpdateDialog;

/** Home screen: SettingsPresenter on start, tiles 8 (user group), 9/10 (other apps), back -> exit. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * Only startFetchesSettingsAndClearsCache calls startWithAppInfo on this rule.
     */
    @Rule
    public final TestHost.Server server = TestHost.Server.whenAsked();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.grantPermissions();
    }

    /** On start: update check (a newer version: the prompt), share address and thumb-up switch stored, cache clearing. */
    @Test
    public void startFetchesSettingsAndClearsCache() throws Exception {
        // Server version 2 against installed version 1 with threshold 1 is an optional update, so
        // an UpdateDialog is expected.
        server.startWithAppInfo(2, 1);
        File cached = new File(FileUtils.getCachePath(app), "old.jpg");
        // The picture sits in a subfolder, and the service must remove that subfolder too, not
        // only the file.
        File picture = new File(FileUtils.getAppPath(app, Environment.DIRECTORY_PICTURES), "p/x.png");
        picture.getParentFile().mkdirs();
        // createNewFile returns true only for new files, so neither file existed before.
        assertTrue(cached.createNewFile() && picture.createNewFile());

        Robolectric.buildActivity(FirstActivity.class).setup();
        // The test waits for both stored values together: the thumb-up switch set to 1 and a
        // non-empty share address.
        assertTrue(TestHost.settleUntil(() -> SaveUtils.getInt("thumbup_switch", 0) == 1
                && !SaveUtils.getString("SHARE_ADDRESS", "").isEmpty()));
        assertTrue(SaveUtils.getString("SHARE_ADDRESS", "").contains("/download/app-release.apk"));
        assertTrue(TestHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ClearCacheService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is built from the captured
        // intent and startCommand is called with flags 0 and start id 1.
        Robolectric.buildService(ClearCacheService.class, service).create().startCommand(0, 1);
        assertTrue(TestHost.settleUntil(() -> !cached.exists() && !picture.getParentFile().exists()));
        // The cache directory itself must remain after clearing; only its contents go.
        assertTrue(new File(FileUtils.getCachePath(app)).isDirectory());
    }

    @Test
    public void userGroupTile() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // 没有群信息: 直接打开用户群页
        TestHost.clickTile(home, 8);
        assertEquals(UserGroupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // 有群信息(启动时从配置存入)但没有手Q: 提示后打开用户群页
        SaveUtils.putString("user_group_info", "{\"groupKey\":\"k123\",\"groupNumber\":\"100000001\",\"groupName\":\"拼图交流群\"}");
        // checkActivities(true) makes starting an unresolvable intent fail, so the group link
        // cannot open and the user group page is the fallback.
        shadowOf(app).checkActivities(true);
        TestHost.clickTile(home, 8);
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        Intent group = shadowOf(home).getNextStartedActivity();
        assertEquals(UserGroupActivity.class.getName(), group.getComponent().getClassName());
        UserGroupActivity page = Robolectric.buildActivity(UserGroupActivity.class, group).setup().get();
        // The page shows the groupName from the stored info.
        assertEquals("拼图交流群", page.<android.widget.TextView>findViewById(R.id.tv_activity_user_group_name).getText().toString());

        // 装了手Q: 打开带群 key 的链接
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.JumpActivity");
        // Registers a view handler for the link's scheme so that the group link now resolves.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqopensdkapi");
        pm.addIntentFilterForActivity(qq, filter);
        TestHost.clickTile(home, 8);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals("mqqopensdkapi", link.getData().getScheme());
        // The link ends with the URL-encoded &k=k123, the groupKey from the stored info.
        assertTrue(link.getData().toString().endsWith("%26k%3Dk123"));
        // Only the link is started this time; there is no fallback page.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Tile 9: not installed -> its market page, or a toast with no market; tile 10: installed -> the app's start screen. */
    @Test
    public void otherAppTiles() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // With neither the target app nor a market handler present, tile 9 only shows a toast and
        // starts nothing.
        TestHost.clickTile(home, 9);
        assertEquals("请前往应用商店进行搜索", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A registered handler for market: view intents makes tile 9 open the store page instead
        // of showing the toast.
        pm.addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(market, filter);
        TestHost.clickTile(home, 9);
        Intent store = shadowOf(home).getNextStartedActivity();
        // The details URL carries the package id of the app the tile points to.
        assertEquals("market://details?id=com.jiuan.gifmaker", store.getDataString());

        PackageInfo idPhoto = new PackageInfo();
        idPhoto.packageName = "com.yiheng.idphoto";
        // Installing the package makes tile 10 launch that app's splash component directly.
        pm.installPackage(idPhoto);
        TestHost.clickTile(home, 10);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.yiheng.idphoto", "com.yiheng.idphoto.ui.activities.SplashActivity"), open.getComponent());
    }

    /** Back opens the exit dialog (request 110): cancel keeps home, exit finishes it. */
    @Test
    public void backAsksBeforeExit() throws Exception {
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity home = controller.get();
        // One home instance goes through cancel and then exit, so cancel must leave it running for
        // the second round.
        for (int button : new int[]{R.id.cancel_button, R.id.exit_button}) {
            home.onBackPressed();
            // The start is recorded both as an activity start and as a start for result, one
            // giving the intent and the other request code 110.
            Intent ask = shadowOf(home).getNextStartedActivity();
            assertEquals(DetainmentActivity.class.getName(), ask.getComponent().getClassName());
            assertEquals(110, shadowOf(home).getNextStartedActivityForResult().requestCode);
            DetainmentActivity dialog = Robolectric.buildActivity(DetainmentActivity.class, ask).setup().get();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The dialog window is 90% of the screen width, truncated to int; a 1080 px wide
            // screen gives 972.
            assertEquals((int) (app.getResources().getDisplayMetrics().widthPixels * 0.9f), lp.width);
            dialog.findViewById(button).performClick();
            assertTrue(dialog.isFinishing());
            // The dialog's result is delivered back to the home screen, which decides from it
            // whether to finish.
            shadowOf(home).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
            assertEquals(button == R.id.exit_button, home.isFinishing());
            // Exit returns RESULT_OK and cancel returns RESULT_CANCELED.
            assertEquals(button == R.id.exit_button ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        }
    }
}
