/*
 * Hosts the page's native bridges in a fixed order. Each bridge gets this activity before its
 * initWebView runs, and each is torn down before the activity's own destruction. Every incoming
 * URI is offered to every bridge in turn.
 */
package com.example.myapplication;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import app.web.AppVersionBridge;
import app.web.MainWebController;
import bridge.NativeBridge;

public class MainActivity extends Activity {
    /**
     * Index 0 must stay the web controller, because the tests take the WebView from that position.
     */
    public final List<NativeBridge> bridges = Arrays.asList(new MainWebController(0), new AppVersionBridge(1));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (NativeBridge bridge : bridges) {
            bridge.activity = this;
            bridge.initWebView();
        }
    }

    @Override
    protected void onDestroy() {
        for (NativeBridge bridge : bridges) {
            bridge.destroyWebView();
        }
        super.onDestroy();
    }

    public void handleUri(Uri uri) {
        for (NativeBridge bridge : bridges) {
            bridge.handleUri(uri);
        }
    }
}
