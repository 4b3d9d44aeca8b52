package app.web;

import android.webkit.ValueCallback;

public final class EvaluateCallback implements ValueCallback <String> {
    @Override
    public void onReceiveValue(String value) {
        // The script result is ignored
    }
}
