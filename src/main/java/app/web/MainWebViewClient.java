/*
 * Handles page events for the main WebView: two seconds after a page finishes loading it hides the
 * splash view. Any link whose scheme matches the app's scheme resource goes to the activity's URI
 * handler instead of being loaded.
 */
package app.web;

import android.net.Uri;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cc.h5app.dongzong0131.R;

import com.example.myapplication.MainActivity;

import java.util.Objects;

public final class MainWebViewClient extends WebViewClient {

    public final RelativeLayout splash;

    public final MainWebController controller;

    public MainWebViewClient(MainWebController controller, RelativeLayout splash) {
        this.controller = controller;
        this.splash = splash;
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        // Runs after every finished page, not only the first; UiTask kind 0 sets the splash view
        // to GONE.
        new Handler().postDelayed(new UiTask(0, splash), 2000);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if (Objects.equals(scheme, controller.activity.getResources().getString(R.string.scheme))) {
            if (controller.activity != null) {
                ((MainActivity) controller.activity).handleUri(uri);
            }
            return true;
        }
        // Links with any other scheme keep the default WebView behaviour.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
