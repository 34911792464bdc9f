package app.webui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import id.weldelin.reader.MainActivity;

/**
 * Switches the main activity between the web view, the loading indicators and the error view.
 */
public final class MainWebViewClient extends WebViewClient {

    public final MainActivity activity;
    public MainWebViewClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only a failed page hides the web view; a failed image or script leaves the page shown.
        if (!request.isForMainFrame())
            return;
        activity.errorView.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
        activity.progressText.setVisibility( View.GONE);
        activity.webView.setVisibility(View.GONE);
        // pendingReload keeps onPageFinished from showing the web view again after a failed load.
        activity.pendingReload = true;
        super.onReceivedError(view, request, error);
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // HTTP errors show the error view but do not set pendingReload, so a later onPageFinished
        // shows the web view again. As above, only the page's own request counts.
        if (!request.isForMainFrame())
            return;
        activity.errorView.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
        activity.progressText.setVisibility( View.GONE);
        activity.webView.setVisibility(View.GONE);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel(); // Do not load pages with certificate errors
        Log.d("[WELDELIN]", "On Received SSL Error");
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        activity.progressBar.setVisibility(View.GONE);
        activity.progressText.setVisibility(View.GONE);
        if (!activity.pendingReload) {
            activity.webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d("[WELDELIN]", "On Page Started");
    }
}
