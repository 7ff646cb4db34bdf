/*
 * Robolectric tests that drive UpdateDialog's download button through each outcome. They check
 * results through toasts, log lines under the UpdateDialog tag, and started activities. Each
 * dialog is built from the same JSON with only the download URL changed, and a local server rule
 * supplies the APK. The cases in downloadStates run in order and share state: the network is
 * restored after the offline case, and the download finished in the last case is what the click
 * after the server stops must reuse.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.melladex.puzzle.R;
import com.sun.net.httpserver.HttpServer;

import app.download.util.DownloadFiles;

import java.net.InetSocketAddress;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.bean.UpdateBean;
import com.melladex.puzzle.ui.activities.AboutActivity;
import com.melladex.puzzle.utils.GsonUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Download states behind the update prompt: no address, no network, bad address, and an APK already downloaded. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    /**
     * Local HTTP server rule. Its baseUrl serves the APK path used below, and the test stops it
     * partway through.
     */
    @Rule
    public final TestHost.Server server = new TestHost.Server();
    private Application app;
    private AboutActivity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.grantPermissions();
        TestHost.freshDownloads();
        // AboutActivity serves as the dialog's host; setup() takes it through create, start and
        // resume.
        host = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void downloadStates() throws Exception {
        // 没有下载地址: 提示出错, 什么也不下载
        UpdateDialog dialog = show("");
        dialog.findViewById(R.id.downloadButton).performClick();
        assertEquals("下载出错", ShadowToast.getTextOfLatestToast());
        // The progress bar is expected to stay visible after the failed start.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());

        // 没有网络: 直接失败, 不重试
        String apk = server.baseUrl() + "/download/app-release.apk";
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so it can be put back after the offline case, since the later cases need a
        // network.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        show(apk).findViewById(R.id.downloadButton).performClick();
        assertTrue(TestHost.settleUntil(() -> logged("下载失败，没有网络，稍后重试")));
        shadowOf(cm).setActiveNetworkInfo(network);

        // 不是 http 地址
        show("ftp://127.0.0.1/app-release.apk").findViewById(R.id.downloadButton).performClick();
        assertTrue(TestHost.settleUntil(() -> logged("下载地址错误")));
        // Null here also shows that the earlier cases left no started activity in the queue.
        assertNull(shadowOf(app).getNextStartedActivity());

        // 下载完成后再点: 服务器停了也直接安装已下载的包
        show(apk).findViewById(R.id.downloadButton).performClick();
        // peek leaves the install intent queued; the next line removes it, so the second click's
        // intent is the next one seen.
        assertTrue(TestHost.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent first = shadowOf(app).getNextStartedActivity();
        // With the server down, a second install can only come from the file already on disk.
        server.stop();
        show(apk).findViewById(R.id.downloadButton).performClick();
        assertTrue(TestHost.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(logged("旧apk包已存在"));
        // Both clicks must hand the installer the same data URI, that is, the same downloaded
        // file.
        assertEquals(first.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    private UpdateDialog show(String url) {
        // The URL is spliced into the JSON unescaped, so it must not contain quotes or
        // backslashes. An empty string gives a dialog with no download address.
        UpdateBean bean = GsonUtils.fromJson("{\"ret\":\"0\",\"data\":{\"versionCode\":2,\"sincevsCode\":1,"
                + "\"versionName\":\"2.0\",\"updateContent\":\"修复\",\"downloadUrl\":\"" + url + "\"}}", UpdateBean.class);
        UpdateDialog dialog = new UpdateDialog(host, bean.getData());
        dialog.show();
        return dialog;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdateDialog")) {
            // Prefix match, so a message that adds details after this text still counts.
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    // --- a download without a length ---

    @Test
    public void chunkedDownloadKeepsItsLength() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress below.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/chunked.apk", exchange -> {
            // With a response length of 0, the JDK server uses chunked transfer encoding, so the
            // client gets no Content-Length; 1000 zero bytes follow.
            exchange.sendResponseHeaders(200, 0);         // no Content-Length: chunked
            exchange.getResponseBody().write(new byte[1000]);
            exchange.close();
        });
        site.start();
        try {
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/chunked.apk";
            show(url).findViewById(R.id.downloadButton).performClick();
            assertTrue(TestHost.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
            // The saved file must hold all 1000 bytes, so a missing length must neither cut off
            // nor reject the download.
            assertEquals(1000, DownloadFiles.getTargetFile(app, url).length());
        } finally {
            // Stopped with no delay whether or not the assertions pass.
            site.stop(0);
        }
    }
}
