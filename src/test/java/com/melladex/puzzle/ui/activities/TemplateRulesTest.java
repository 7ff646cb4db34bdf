/*
 * Checks four things: the template list's paging and refresh, the list with ads turned on, the
 * confirm screen refusing a template with a newer versionCode, and the editor's reaction to a mask
 * that fails to download. addTemplate posts each template to the local server before any screen is
 * built, and the tests read the list screen's fields resources, pageIndex and templateAdapter
 * directly. SmartRefreshLayout's pull actions animate, so settleAnimated advances the main looper
 * clock in 100 ms steps while it polls.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.AuditChecker;
import app.audit.AuditManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.bean.TemplateBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The rules the template collage rests on: paging of the template list, the list with ads on, template version
 * compatibility, a failed download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateRulesTest {

    @Rule
    public final TestHost.Server server = new TestHost.Server();

    @Before
    public void setUp() throws Exception {
        TestHost.grantPermissions();
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshStartsOver() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Sort 9 keeps these ten after the server's two templates, so the second page ends
            // with t9.
            addTemplate("{\"title\":\"t" + i + "\",\"sort\":9,\"width\":600,\"height\":600,\"imagePath\":\"x\"}");
        }
        TemplateActivity list = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        assertTrue(TestHost.settleUntil(() -> list.templateAdapter != null));
        // The first page holds 10 of the 12 templates, which puts two on page 2.
        assertEquals(10, list.resources.size());

        // pulling up fetches page 2 and appends it; a short page means there is no more
        assertTrue(refresh.autoLoadMore());
        // Twelve rows plus the state back at None means page 2 was appended and the footer
        // animation has finished.
        assertTrue(settleAnimated(() -> list.resources.size() == 12 && refresh.getState() == RefreshState.None));
        assertEquals("双格相框", ((TemplateBean) list.resources.get(0)).getTitle());
        assertEquals("t9", ((TemplateBean) list.resources.get(11)).getTitle());
        // Page 2 came back with fewer than ten rows, so no more data is marked, a further
        // load-more is refused and the footer shows its no-more text.
        assertFalse(refresh.autoLoadMore());
        TextView footer = list.findViewById(com.scwang.smart.refresh.footer.classics.R.id.srl_classics_title);
        assertEquals("No More Data", footer.getText().toString());

        // pulling down starts over at page 1
        assertTrue(refresh.autoRefresh());
        assertTrue(settleAnimated(() -> list.resources.size() == 10 && refresh.getState() == RefreshState.None));
        // Refreshing resets pageIndex to 1 and replaces the rows with the ten on page 1.
        assertEquals(1, list.pageIndex);

        // a failed page is asked for again next time
        server.stop();
        assertTrue(refresh.autoLoadMore());
        assertTrue(settleAnimated(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, list.pageIndex);
        assertEquals(10, list.resources.size());
    }

    @Test
    public void withAdsOnTheListWaitsForTheAdSlotAndComesWithoutAnAd() throws Exception {
        TestHost.consentGiven();
        // an audit list that does not name this build turns ads on
        AuditManager.getInstance().update("{\"audit\":[{\"version\":99,\"channels\":[\"zx_test\"]}]}");
        try {
            // The audit state is checked before the screen is built, so a failure here points to
            // the audit setup and not to the list.
            assertTrue(AuditChecker.isFeatureEnabled());
            TemplateActivity list = Robolectric.buildActivity(TemplateActivity.class).setup().get();
            assertTrue(TestHost.settleUntil(() -> list.templateAdapter != null));
            // the ad stand-in never fills, so the two templates come as they are
            assertEquals(2, list.resources.size());
            // Both items are normal, so no ad rows were mixed into the list.
            assertTrue(list.resources.get(0).isNormal() && list.resources.get(1).isNormal());
        } finally {
            // The static instance is cleared in finally, so the ads-on state does not carry into
            // later tests in the same JVM.
            AuditManager.instance = null;
        }
    }

    @Test
    public void newerTemplateIsRefusedWithALinkToTheUpdate() throws Exception {
        // versionCode 2 sits inside "other"; the returned id is passed to the confirm screen as
        // its "id" extra.
        int id = addTemplate("{\"title\":\"新版\",\"width\":600,\"height\":600,\"imagePath\":\"x\",\"other\":{\"versionCode\":2}}");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TemplateConfirmActivity.class).putExtra("id", id);
        TemplateConfirmActivity confirm = Robolectric.buildActivity(TemplateConfirmActivity.class, open).setup().get();
        TextView tip = confirm.findViewById(R.id.tv_template_confirm_invalid);
        // The invalid tip becomes visible only after the details have loaded and been checked.
        assertTrue(TestHost.settleUntil(() -> tip.getVisibility() == View.VISIBLE));

        confirm.findViewById(R.id.tv_template_confirm_ok).performClick();
        assertEquals("当前模板不可用", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the OK click stopped at the toast.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // "请升级" at the end of the tip opens the about screen, where the update is
        Spanned text = (Spanned) tip.getText();
        // The first clickable span must cover exactly the link text. Calling its onClick by hand
        // starts the about screen.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("请升级", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(tip);
        assertEquals(AboutActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingMaskEndsTheEditorOnce() throws Exception {
        String base = server.baseUrl();
        // The background path names a file the server serves to the other tests; the mask path is
        // one this test expects to fail to download.
        int id = addTemplate("{\"title\":\"缺图\",\"width\":600,\"height\":800,\"imagePath\":\"" + base + "/templates/t1_bg.png\","
                + "\"locationInfo\":[{\"left\":300,\"top\":220,\"width\":480,\"height\":320,\"maskNetPath\":\"" + base + "/templates/gone.png\"}]}");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TemplateConfirmActivity.class).putExtra("id", id);
        TemplateConfirmActivity confirm = Robolectric.buildActivity(TemplateConfirmActivity.class, open).setup().get();
        TextView title = confirm.findViewById(R.id.tv_template_confirm_title);
        assertTrue(TestHost.settleUntil(() -> title.getText().length() > 0));
        confirm.findViewById(R.id.tv_template_confirm_ok).performClick();

        TemplateEditActivity edit = Robolectric.buildActivity(TemplateEditActivity.class,
                shadowOf(confirm).getNextStartedActivity()).setup().get();
        // The editor finishes on its own after the download fails; no user action is involved.
        assertTrue(TestHost.settleUntil(edit::isFinishing));
        // One more settle lets queued work run, so the assertions see the final state: the
        // download-error toast is still the latest one and no template was bound.
        TestHost.settle();
        assertEquals("资源下载出错", ShadowToast.getTextOfLatestToast());
        // reported as a failure only: no template was bound after it
        assertNull(edit.templatePuzzleBean);
    }

    /** The pull animations run on the clock. */
    static boolean settleAnimated(java.util.function.BooleanSupplier done) throws InterruptedException {
        return TestHost.settleUntil(() -> {
            // Each poll moves the looper clock on 100 ms, so the pull animations progress, and
            // then checks done.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Posts a template to the server stand-in, as the upload form does; returns its id. */
    private int addTemplate(String json) throws Exception {
        // The response's "data" member is the new template's id.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/almanac/puzzle/add").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class).get("data").getAsInt();
        }
    }

    @Test
    public void loadMoreReportsItsRowsAsInserted() throws Exception {
        for (int i = 0; i < 10; i++) {
            addTemplate("{\"title\":\"t" + i + "\",\"sort\":9,\"width\":600,\"height\":600,\"imagePath\":\"x\"}");
        }
        TemplateActivity list = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        assertTrue(TestHost.settleUntil(() -> list.templateAdapter != null));
        // Holds the last onItemRangeInserted arguments; -1 means no such call was seen.
        int[] inserted = {-1, -1};
        list.templateAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        assertTrue(refresh.autoLoadMore());
        assertTrue(settleAnimated(() -> list.resources.size() == 12 && refresh.getState() == RefreshState.None));
        // page 2's two rows come after the ten shown, as new rows
        assertEquals(10, inserted[0]);
        assertEquals(2, inserted[1]);
    }

    @Test
    public void failedRefreshStopsSpinning() throws Exception {
        TemplateActivity list = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        assertTrue(TestHost.settleUntil(() -> list.templateAdapter != null));
        server.stop();
        assertTrue(refresh.autoRefresh());
        // The failure toast comes first, then the layout must go back to None and not stay in its
        // refreshing state.
        assertTrue(settleAnimated(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(settleAnimated(() -> refresh.getState() == RefreshState.None));
    }
}
