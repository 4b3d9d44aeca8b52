/*
 * Serves a page's request to open a new window by creating a fresh WebView with a popup client,
 * handing it back through the transport carried in the supplied message, and sending that message
 * on. Returning true tells WebView that the window was created.
 */
package app.web;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PopupChromeClient extends WebChromeClient {

    public final MainWebController controller;

    public PopupChromeClient(MainWebController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView popupWebView = new WebView(view.getContext());
        popupWebView.setWebViewClient(new PopupWebViewClient(this));
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popupWebView);
        resultMsg.sendToTarget();
        return true;
    }
}
