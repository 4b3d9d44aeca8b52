/*
 * Owns the activity's main WebView: it builds the view from the common layout with JavaScript, DOM
 * storage, zoom and multiple windows enabled, and attaches a page client that hides the splash
 * view and a chrome client that opens popups. It then loads a start URL read from the installed
 * APK. Native results reach the page by evaluating a call to window.onNativeCallWebView. sendToWeb
 * does nothing until initWebView has stored the view, and nothing again after destroyWebView
 * clears it.
 */
package app.web;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cc.h5app.dongzong0131.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

import apk.ChannelUtil;
import signature.MissingSignatureException;
import bridge.NativeBridge;

public final class MainWebController extends NativeBridge {
    /**
     * Set at the end of setup and cleared on destroy; null means no page is available to receive
     * messages.
     */
    public WebView webView;

    public MainWebController(int id) {
        super(id);
    }

    @Override
    public void sendToWeb(String callback, JSONObject jo) {
        if (webView != null) {
            // A missing callback becomes the JavaScript null literal; otherwise both arguments are
            // quoted as string literals, e.g. callback cb and object {"v":1} give
            // window.onNativeCallWebView("cb", "{\"v\":1}").
            String callbackLiteral = callback == null ? "null" : JSONObject.quote(callback);
            String js = String.format("window.onNativeCallWebView && window.onNativeCallWebView(%s, %s)", callbackLiteral, JSONObject.quote(jo.toString()));
            // The guard in the script skips the call when the page defines no handler, and the
            // returned value is discarded.
            webView.evaluateJavascript(js, new EvaluateCallback());
        }
    }

    @Override
    public void initWebView() {
        activity.setContentView(R.layout.common);
        RelativeLayout splash = activity.findViewById(R.id.splash);
        WebView mainView = activity.findViewById(R.id.main);

        WebSettings settings = mainView.getSettings();
        settings.setLoadWithOverviewMode(false);
        settings.setSaveFormData(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setTextZoom(100);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Keeps the default agent string and appends a fixed token to it.
        settings.setUserAgentString(settings.getUserAgentString() + "; H5App");

        mainView.setWebViewClient(new MainWebViewClient(this, splash));
        mainView.setWebChromeClient(new PopupChromeClient(this));
        webView = mainView;

        // The start URL is the channel value stored in the APK signing block,
        // read once and cached; the zip comment is the fallback.
        Context context = activity;
        // ChannelUtil.channel is a static cache, so the APK is parsed only on the first setup in
        // the process, and later calls reuse the stored URL.
        if (ChannelUtil.channel == null) {
            String apkPath = null;
            String sourceDir;
            try {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null) {
                    sourceDir = applicationInfo.sourceDir;
                } else {
                    sourceDir = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                sourceDir = null;
            }
            File apkFile = new File(sourceDir);
            System.out.println("try to read channel info from apk : " + apkFile.getAbsolutePath());
            String channel;
            // If the path is not an existing regular file, the signing-block lookup is skipped and
            // the zip comment is tried instead.
            if (apkFile.exists() && apkFile.isFile()) {
                Map<Integer, ByteBuffer> idValues;
                try {
                    idValues = ChannelUtil.parseIdValues(ChannelUtil.findSigningBlock(apkFile));
                } catch (IOException e) {
                    e.printStackTrace();
                    idValues = null;
                } catch (MissingSignatureException e) {
                    System.out.println("APK : " + apkFile.getAbsolutePath() + " not have apk signature block");
                    idValues = null;
                }
                System.out.println("getByteBufferValueById , destApk " + apkFile.getAbsolutePath()
                        + " IdValueMap = " + idValues);
                ByteBuffer buffer;
                if (idValues != null) {
                    // Looks up the entry for one fixed ID among the signing block's ID-value
                    // pairs; a missing block or a missing ID leaves the buffer null.
                    buffer = idValues.get(-2012129793);
                } else {
                    buffer = null;
                }
                System.out.println("getByteValueById , id = -2012129793 , value = " + buffer);
                byte[] bytes;
                if (buffer != null) {
                    // Copies only the bytes from position to limit, shifted by the array offset;
                    // e.g. arrayOffset 8, position 0 and limit 5 copy array bytes 8 through 12.
                    bytes = Arrays.copyOfRange(buffer.array(), buffer.position() + buffer.arrayOffset(),
                            buffer.limit() + buffer.arrayOffset());
                } else {
                    bytes = null;
                }
                try {
                    if (bytes != null && bytes.length > 0) {
                        // Surrounding whitespace is trimmed, so a value made only of spaces counts
                        // as empty and triggers the fallback.
                        channel = new String(bytes, "UTF-8").trim();
                    } else {
                        channel = "";
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    channel = "";
                }
            } else {
                channel = "";
            }
            Log.i("ChannelReaderUtil", "getChannelByV2 , channel = " + channel);
            // An empty result from the signing block falls back to the channel text in the zip
            // comment, and if that read throws, the channel stays empty.
            if (channel.isEmpty()) {
                try {
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    if (applicationInfo != null) {
                        apkPath = applicationInfo.sourceDir;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                File apk = new File(apkPath);
                String zipChannel = "";
                try {
                    zipChannel = ChannelUtil.readZipCommentChannel(apk);
                } catch (Exception e) {
                    System.out.println("APK : " + apk.getAbsolutePath() + " not have channel info from Zip Comment");
                }
                Log.i("ChannelReaderUtil", "getChannelByV1 , channel = " + zipChannel);
                channel = zipChannel;
            }
            // An empty string is cached too, so a failed lookup is not repeated on the next setup.
            ChannelUtil.channel = channel;
        }
        mainView.loadUrl(ChannelUtil.channel);
    }

    @Override
    public void destroyWebView() {
        // The view is detached from its parent before it is stopped and destroyed, and the field
        // is then cleared so that later sendToWeb or destroy calls do nothing.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

}
