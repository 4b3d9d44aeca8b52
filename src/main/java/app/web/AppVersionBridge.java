/*
 * Answers a web request named app_version by building a JSON object holding the app's version code
 * and version name, then passing it with the request's callback to every bridge listed on the main
 * activity. A failed version-code lookup falls back to 0 and is shown in a toast. A send failure
 * on one bridge is also toasted and does not stop the remaining bridges.
 */
package app.web;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.example.myapplication.MainActivity;

import java.util.Objects;

import org.json.JSONObject;

import apk.ChannelUtil;
import bridge.NativeBridge;

public final class AppVersionBridge extends NativeBridge {
    public AppVersionBridge(int id) {
        super(id);
    }

    @Override
    public void handleUri(Uri uri) {
        // Both values come from the query string of the custom-scheme URI, and any other name
        // leaves the request unanswered.
        String name = uri.getQueryParameter("name");
        String callback = uri.getQueryParameter("callback");

        if (Objects.equals(name,"app_version")) {
            JSONObject jo = new JSONObject();
            try {
                Context context = activity;
                int versionCode;
                if (context != null) {
                    try {
                        versionCode = context.getApplicationContext().getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionCode;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "GetVersionCode:" + e.getMessage(), Toast.LENGTH_LONG).show();
                        versionCode = 0;
                    }
                } else {
                    versionCode = 0;
                }
                jo.put("versionCode", versionCode);
                jo.put("versionName", ChannelUtil.getVersionName(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The object is sent even if building it threw part way, so the page may receive it
            // without one or both keys.
            for (NativeBridge nativeBridge : ((MainActivity) activity).bridges) {
                try {
                    nativeBridge.sendToWeb(callback, jo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity.getBaseContext(), "NativeCallWebView:" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
