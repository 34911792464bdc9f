/*
 * Single-page web viewer. It takes its target from a url extra, or otherwise from the launching
 * intent's data, loads it with JavaScript and DOM storage enabled, and lets Back walk the web
 * view's history before leaving.
 */
package id.weldelin.reader;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import webui.WebActivityChromeClient;
import app.webui.WebActivityClient;

public class WebActivity extends AppCompatActivity {
    public String url;
    public WebView webView;
    public WebActivity self = this;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);

        // A url extra, when present, is used as is; otherwise the intent's data URI must be
        // non-null. For example, data text of 40 characters keeps its last 11 characters.
        String rawURL = this.getIntent().getStringExtra("url") != null ? this.getIntent().getStringExtra("url") : this.getIntent().getData().toString();
        // without a "url" extra, the target follows a 29-character prefix in the intent data
        this.url = this.getIntent().getStringExtra("url") != null ? rawURL : rawURL.substring(29, rawURL.length());
        this.webView = this.findViewById(R.id.webView);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        // Unlike MainActivity, scripts loaded from file URLs may not read other file URLs here.
        this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setBlockNetworkImage(false);
        this.webView.getSettings().setBlockNetworkLoads(false);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Page and chrome events go to clients that are given this activity.
        this.webView.setWebViewClient(new WebActivityClient(this));
        this.webView.setWebChromeClient(new WebActivityChromeClient(this));
        this.webView.loadUrl(this.url);
    }

    /**
     * Steps back through page history first, and only when none is left does the default handling
     * close the activity.
     */
    @Override public final void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
