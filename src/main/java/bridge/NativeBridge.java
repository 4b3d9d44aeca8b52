package bridge;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

/** One native side of the page's bridge; each method does nothing where a bridge does not override it. */
public abstract class NativeBridge {
    public final int id;

    public Activity activity;

    public NativeBridge(int id) {
        this.id = id;
    }

    public void handleUri(Uri uri) {
    }

    public void sendToWeb(String callback, JSONObject jo) {
    }

    public void initWebView() {
    }

    public void destroyWebView() {
    }
}
