/*
 * JavaScript bridge for the web view. The constructor collects app settings from string resources
 * into a JSON object, and launch dispatches named actions from page script. Parameter requests are
 * answered by posting a message back into the page on the main thread, and Custom Tab launches go
 * straight to Chrome. The remaining actions become local broadcasts for receivers in this process.
 */
package app.webui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.BundleCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import id.weldelin.reader.R;

import org.json.JSONObject;

public final class NativeBridge {
    public Context context;
    public JSONObject params;
    public WebView webView;
    public static NativeBridge instance;

    public NativeBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;

        // Every value except androidVersion and os comes from a string resource; a failure part
        // way leaves params holding only the keys put before it.
        try {
            params = new JSONObject();
            params.put("appName", context.getString(R.string.appName));
            params.put("clientId", context.getString(R.string.clientId));
            params.put("androidVersion", 53);
            params.put("perpusId", context.getString(R.string.perpusId));
            params.put("appCode", context.getString(R.string.appCode));
            params.put("schoolLevel", context.getString(R.string.schoolLevel));
            params.put("primaryColor", context.getString(R.string.primaryColor));
            params.put("primaryLightColor", context.getString(R.string.primaryLightColor));
            params.put("primaryDarkColor", context.getString(R.string.primaryDarkColor));
            params.put("secondaryColor", context.getString(R.string.secondaryColor));
            params.put("blackColor", context.getString(R.string.blackColor));
            params.put("redColor", context.getString(R.string.redColor));
            params.put("redLightColor", context.getString(R.string.redLightColor));
            params.put("greenColor", context.getString(R.string.greenColor));
            params.put("greenLightColor", context.getString(R.string.greenLightColor));
            params.put("primaryTransparentColor", context.getString(R.string.primaryTransparentColor));
            params.put("secondaryTransparentColor", context.getString(R.string.secondaryTransparentColor));
            params.put("greyColor", context.getString(R.string.greyColor));
            params.put("greyLightColor", context.getString(R.string.greyLightColor));
            params.put("blueColor", context.getString(R.string.blueColor));
            params.put("appURL", context.getString(R.string.appURL));
            params.put("os", "ANDROID");
        }catch ( Exception e) {}
    }


    /**
     * Page script calls this with a key naming the action and a value whose meaning depends on
     * that key; an unmatched key does nothing.
     */
    @JavascriptInterface
    public void launch(String key, String val) {
        try {
            // A null key makes the string switch throw NullPointerException, which the catch below
            // prints like any other failure.
            switch (key) {
                case "request_client_params": {
                    JSONObject object = new JSONObject();
                    object.put("id", "client_params");
                    object.put("parameters", params);

                    // The reply looks like
                    // {"id":"client_params","parameters":{"appName":...,"os":"ANDROID"}}, and the
                    // page receives it as a window message event.
                    final String message = object.toString();
                    Runnable run = new Runnable() {
                        @Override
                        public final void run() {
                            webView.evaluateJavascript("javascript: window.postMessage(" + message + ")", null);
                        }
                    };
                    // Bridge methods are called off the UI thread, and WebView's
                    // evaluateJavascript must run on the main thread, hence the post to the main
                    // looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(run);
                    break;
                }

                case "open_chrome_tab": {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // A new Intent has no extras, so the session bundle is always added; a null
                    // session binder asks for a Custom Tab without a bound session.
                    if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                        Bundle bundle = new Bundle();
                        BundleCompat.putBinder(bundle,"android.support.customtabs.extra.SESSION", null);
                        intent.putExtras(bundle);
                    }

                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                    intent.putExtras(new Bundle());
                    intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
                    // Targeting the Chrome package means the launch throws
                    // ActivityNotFoundException when Chrome is absent, and the catch below prints
                    // it.
                    intent.setPackage("com.android.chrome");
                    intent.setData(Uri.parse(val));
                    ContextCompat.startActivity(context, intent, null);
                    break;
                }
                case "run_uri": {
                    // Receivers registered with LocalBroadcastManager for RUN_URI get val under
                    // the "url" extra; the following actions pass it under "data".
                    Intent localIntent = new Intent("RUN_URI");
                    localIntent.putExtra("url", val);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                    break;
                }
                case "share_book": {
                    Intent localIntent = new Intent("SHARE_BOOK");
                    localIntent.putExtra("data", val);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                    break;
                }
                case "close_app": {
                    // CLOSE_APP carries no extras, and val is ignored.
                    Intent localIntent = new Intent("CLOSE_APP");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                    break;
                }
                case "read_book": {
                    Intent localIntent = new Intent("READ_BOOK");
                    localIntent.putExtra("data", val);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                    break;
                }
                case "set_header": {
                    Intent localIntent = new Intent("SET_HEADER");
                    localIntent.putExtra("data", val);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
