/*
 * Web view client for WebActivity that hands payment-app links to other apps and otherwise leaves
 * page loading to the WebView.
 */
package app.webui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import id.weldelin.reader.WebActivity;

public final class WebActivityClient extends WebViewClient {

    public final WebActivity activity;

    public WebActivityClient(WebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    /**
     * HTTP error responses trigger no action here.
     */
    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();// Do not load pages with certificate errors
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        Uri url = request.getUrl();

        // Returning true stops the WebView from loading the URL itself; false lets it load
        // normally, as happens for every link that matches neither case below.
        boolean result = false;

        // Payment app links are opened outside the WebView
        String link = url.toString();
        if (!link.contains("gojek://") && !link.contains("shopeeid://")) {
            if (link.contains("intent://gopay")) {
                String new_url = link.replace("intent://gopay/", "gojek://gopay/");

                result = true;
                Intent gopayIntent = new Intent("android.intent.action.VIEW");

                gopayIntent.setData(Uri.parse(new_url));
                // Without the payment app nothing is handed off, and the payment page stays.
                try {
                    activity.startActivity(gopayIntent);
                    // This activity is finished after the hand-off; the direct-scheme branch below
                    // leaves it open.
                    activity.finish();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Links that contain either direct scheme are passed unchanged to whatever app handles
            // them.
            result = true;
            Intent viewIntent = new Intent("android.intent.action.VIEW");

            viewIntent.setData(url);
            try {
                activity.startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
