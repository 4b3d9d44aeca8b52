/*
 * Drives the app under Robolectric from the command line. It can point the application's source
 * APK at a given file, then builds MainActivity and prints the URL that was loaded. Next it fires
 * page-finished and idles two seconds to report on the splash, and it can then navigate and print
 * the JavaScript that was evaluated. AppTest reuses these helpers.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.example.myapplication.MainActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.web.MainWebController;
import cc.h5app.dongzong0131.R;

/** The start, outside the test suite: mvn -q test -Dtest=AppLauncher [-Dapk=FILE] [-Dnavigate=URL] */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void install(String apk) {
        // Must run before the activity is built; AppTest's start-URL tests depend on that order.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk;
    }

    public static WebResourceRequest request(String url) {
        // Every method of the proxy returns the same parsed Uri, so it suits callers that read
        // only getUrl.
        return (WebResourceRequest) Proxy.newProxyInstance(AppLauncher.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /** As the WebView does: the client may take the URL, else the page goes there. */
    public static void navigate(WebView webView, String url) {
        // A true result means the client handled the URL itself, so the page stays where it is.
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(url))) {
            webView.loadUrl(url);
        }
    }

    @Test
    public void start() {
        String apk = System.getProperty("apk");
        if (apk != null) {
            install(apk);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = ((MainWebController) activity.bridges.get(0)).webView;
        System.out.println("loaded URL: \"" + shadowOf(webView).getLastLoadedUrl() + "\"");

        // Loads never finish by themselves here, so onPageFinished is called by hand to start the
        // splash countdown.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // Idling the main looper runs the tasks that were delayed within those two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        boolean splashShows = activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE;
        System.out.println("splash " + (splashShows ? "still shows" : "gone"));

        String url = System.getProperty("navigate");
        if (url != null) {
            navigate(webView, url);
            System.out.println("navigated to " + url + "; JavaScript evaluated: "
                    + shadowOf(webView).getLastEvaluatedJavascript());
        }
    }
}
