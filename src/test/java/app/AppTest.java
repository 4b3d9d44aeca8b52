/*
 * Robolectric tests of the launched app cover the page under the splash, where the start URL comes
 * from, the splash timing, the bridge's answer, popups and teardown. launch builds MainActivity
 * fully and takes the WebView from bridge 0. startUrl clears the cached channel and installs an
 * APK file before launching. apk writes a minimal zip with no entries, optionally preceded by an
 * APK Signing Block made of pair buffers, in the layout that ChannelUtil parses.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.myapplication.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apk.ChannelUtil;
import app.web.MainWebController;
import cc.h5app.dongzong0131.R;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = ((MainWebController) activity.bridges.get(0)).webView;
    }

    private String startUrl(File apk) {
        // The channel is static, so it is cleared here to keep one call's value from carrying into
        // the next launch.
        ChannelUtil.channel = null;
        AppLauncher.install(apk.getPath());
        launch();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static ByteBuffer pair(int id, String value) {
        byte[] bytes = value.getBytes();
        // The length is the value's byte count plus 4 for the ID; "signature" gives a 21-byte pair
        // with length 13, and flip readies it for copying.
        return ByteBuffer.allocate(12 + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(bytes.length + 4).putInt(id).put(bytes).flip();
    }

    /** A zip with no entries and this comment, and where pairs are given, an APK Signing Block of them. */
    private File apk(String comment, ByteBuffer... pairs) throws IOException {
        ByteBuffer bytes = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        if (pairs.length > 0) {
            // A placeholder for the block's leading size, filled in once the pairs are written.
            bytes.putLong(0);
            for (ByteBuffer pair : pairs) {
                bytes.put(pair);
            }
            // Both size fields hold the bytes after the leading one: the pairs, the trailing size
            // and the 16-byte magic. With one "signature" pair the position is 29, so both hold 45
            // and the block ends at 53.
            bytes.putLong(0, bytes.position() + 16).putLong(bytes.position() + 16).put("APK Sig Block 42".getBytes());
        }
        // The empty Central Directory begins right where the block ends, so the offset written
        // below points just past the magic.
        int centralDirectory = bytes.position();
        // The fields are the signature, 8 zero bytes for disk numbers and entry counts, a zero
        // directory size, the offset, the comment length and the comment: 22 bytes plus the
        // comment, whose character count equals its byte count only for ASCII.
        bytes.putInt(0x06054b50).putLong(0).putInt(0).putInt(centralDirectory)
                .putShort((short) comment.length()).put(comment.getBytes());
        File file = folder.newFile();
        // Only the filled part of the 1024-byte buffer is written.
        Files.write(file.toPath(), Arrays.copyOf(bytes.array(), bytes.position()));
        return file;
    }

    @Test
    public void startShowsThePageUnderTheSplash() {
        launch();
        assertSame(webView, activity.findViewById(R.id.main));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("; H5App"));
        // Bridge 1 got the activity in onCreate as well, not only the web controller.
        assertSame(activity, activity.bridges.get(1).activity);
    }

    @Test
    public void startUrlComesFromTheSigningBlockBeforeTheZipComment() throws IOException {
        // Both sources are present; the block's value wins, and its leading space and newline are
        // trimmed away.
        File apk = apk("https://example.com/v1", pair(0x7109871a, "signature"), pair(0x881155ff, " https://example.com/start\n"));
        assertEquals("https://example.com/start", startUrl(apk));
    }

    @Test
    public void startUrlFallsBackToTheZipComment() throws IOException {
        assertEquals("https://example.com/v1", startUrl(apk("https://example.com/v1")));
        // Here a block exists but lacks the 0x881155ff pair.
        assertEquals("https://example.com/v1", startUrl(apk("https://example.com/v1", pair(0x7109871a, "signature"))));
        // Here the pair exists but holds only a blank, so the comment is used.
        assertEquals("https://example.com/v1", startUrl(apk("https://example.com/v1", pair(0x881155ff, " "))));
    }

    @Test
    public void startUrlIsEmptyWithoutAChannel() throws IOException {
        // An empty file is no zip at all, and the start URL is empty rather than an error.
        assertEquals("", startUrl(folder.newFile()));
    }

    @Test
    public void splashIsGoneTwoSecondsAfterThePageFinished() {
        launch();
        View splash = activity.findViewById(R.id.splash);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/");
        // Still visible at 1999 ms, gone one millisecond later, which pins the delay at exactly
        // 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void bridgeCallIsAnsweredWithTheVersion() {
        launch();
        AppLauncher.navigate(webView, "h5app://bridge?name=other&callback=cb");
        // A bridge call with an unknown name is swallowed without any answer.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        AppLauncher.navigate(webView, "h5app://bridge?name=app_version&callback=cb");
        // The answer is a guarded call with the quoted callback and the version JSON passed as an
        // escaped string.
        assertEquals("window.onNativeCallWebView && window.onNativeCallWebView(\"cb\", "
                + "\"{\\\"versionCode\\\":1,\\\"versionName\\\":\\\"1.0\\\"}\")",
                shadowOf(webView).getLastEvaluatedJavascript());
        AppLauncher.navigate(webView, "h5app://bridge?name=app_version");
        // Without a callback parameter the first argument is null.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("onNativeCallWebView(null, "));
        // Ordinary https links are not taken, so the WebView loads them itself.
        assertFalse(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, AppLauncher.request("https://example.com/next")));
    }

    @Test
    public void popupSendsBridgeCallsToTheAppAndLinksToTheBrowser() {
        launch();
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // This mimics window.open: the chrome client accepts the request and puts a new WebView
        // into the transport.
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView popup = transport.getWebView();
        WebViewClient client = shadowOf(popup).getWebViewClient();

        // The popup's client takes bridge URLs with any host, as "b" shows, and the answer is
        // evaluated in the main WebView, with no activity started.
        assertTrue(client.shouldOverrideUrlLoading(popup, AppLauncher.request("h5app://b?name=app_version&callback=cb")));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"cb\""));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other URL from the popup is handed to a browser as a browsable ACTION_VIEW intent of
        // type text/html.
        assertTrue(client.shouldOverrideUrlLoading(popup, AppLauncher.request("https://example.com/ad")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/ad", intent.getDataString());
        assertEquals("text/html", intent.getType());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void closeDestroysTheWebView() {
        launch();
        WebView shown = webView;
        controller.destroy();
        // Teardown detaches the view, destroys it and clears the controller's reference.
        assertNull(shown.getParent());
        assertTrue(shadowOf(shown).wasDestroyCalled());
        assertNull(((MainWebController) activity.bridges.get(0)).webView);
    }
}
