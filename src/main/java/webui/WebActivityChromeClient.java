package webui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import id.weldelin.reader.WebActivity;

/**
 * Chrome client for WebActivity: a page that closes its window closes the activity.
 */
public final class WebActivityChromeClient extends WebChromeClient {
    public final WebActivity activity;

    public WebActivityChromeClient(WebActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * WebView calls this when the page runs window.close(); the activity then finishes.
     */
    @Override
    public final void onCloseWindow(WebView window) {
        activity.finish();
    }
}
