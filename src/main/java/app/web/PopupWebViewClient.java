/*
 * Routes navigation inside popup windows: links in the app's custom scheme go to the activity's
 * URI handler. Every other link reaching this method is handed to an external activity as a
 * browsable text/html view intent.
 */
package app.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.h5app.dongzong0131.R;

import com.example.myapplication.MainActivity;

import java.util.Objects;

public final class PopupWebViewClient extends WebViewClient {

    public final PopupChromeClient owner;

    public PopupWebViewClient(PopupChromeClient owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if (Objects.equals(scheme, owner.controller.activity.getResources().getString(R.string.scheme))) {
            if (owner.controller.activity != null) {
                ((MainActivity) owner.controller.activity).handleUri(uri);
            }
            return true;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/html");
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Returning true after starting the intent keeps the popup from loading the URL itself.
        owner.controller.activity.startActivity(intent);
        return true;
    }
}
