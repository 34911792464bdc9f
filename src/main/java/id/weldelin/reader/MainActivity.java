/*
 * Main screen hosting the web UI. It configures the web view, shares one NativeBridge with page
 * scripts, starts an app update check, and registers local broadcast receivers in onCreate that
 * onDestroy unregisters. Each receiver turns an action string into one of three effects: a JSON
 * message posted into the page, a new activity, or an HTTP post through ApiClient. SET_HEADER must
 * arrive before the HTTP-based receivers can work, since it fills the shared header map and builds
 * the OkHttp client they use.
 */
package id.weldelin.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.update.AppUpdateInfo;
import app.update.AppUpdateManager;
import app.update.UpdateComponent;
import app.webui.ConsoleLogChromeClient;
import app.webui.MainWebViewClient;
import app.webui.NativeBridge;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import component.ContextHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Alias of the activity, usable as a context inside inner and anonymous classes, where this
     * would name the inner object.
     */
    public MainActivity self = this;
    public WebView webView;
    public ProgressBar progressBar;
    public TextView progressText;
    public NativeBridge jsBridge;
    /**
     * Cleared when the reload button starts a fresh load of the start page.
     */
    public boolean pendingReload = false;
    public LinearLayout errorView;
    public Button reloadButton;
    /**
     * True during the two-second window after the first CLOSE_APP broadcast. A second broadcast
     * inside that window finishes the activity.
     */
    public boolean closeWarningShown = false;

    /**
     * Accumulates headers across SET_HEADER broadcasts. Keys are overwritten but never removed
     * here, and this same map object is handed to BaseApplication.
     */
    public HashMap<String, String> headers = new HashMap<>();

    /**
     * Null until the first SET_HEADER broadcast builds it, and FbTokenReceiver skips its upload
     * while it is null.
     */
    public OkHttpClient httpClient;
    public ApiClient apiClient;

    public CloseAppReceiver closeAppReceiver = new CloseAppReceiver();
    public RunUriReceiver runUriReceiver = new RunUriReceiver();
    public ShareBookReceiver shareBookReceiver = new ShareBookReceiver();
    public ReadBookReceiver readBookReceiver = new ReadBookReceiver();
    public SetHeaderReceiver setHeaderReceiver = new SetHeaderReceiver();
    public CloseBookReceiver closeBookReceiver = new CloseBookReceiver();
    public FbTokenReceiver fbTokenReceiver = new FbTokenReceiver();
    public SaveAnnotationReceiver saveAnnotationReceiver = new SaveAnnotationReceiver();
    public ForceLogoutReceiver forceLogoutReceiver = new ForceLogoutReceiver();

    /**
     * Forwards the closed book's ids and page index into the page as a close_book message. If an
     * extra is missing, JSONObject.put with a null value drops that key instead of writing null.
     */
    class CloseBookReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            final String readId = intent.getStringExtra("id_baca");
            final String contentId = intent.getStringExtra("id_konten");
            final String pageIndex = intent.getStringExtra("page_index");

            // WebView methods must be called on the UI thread. runOnUiThread runs the block
            // directly when already on that thread and posts it otherwise.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("id", "close_book");
                        json.put("id_baca", readId);
                        json.put("id_konten", contentId);
                        json.put("page_index", pageIndex);
                        String jsonStr = json.toString();
                        // The JSON text is spliced in as a script literal, so the page's message
                        // listener receives an object such as
                        // {"id":"close_book","id_baca":"7",...} rather than a string.
                        MainActivity.this.webView.evaluateJavascript("javascript: window.postMessage("+jsonStr+")", null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Tells the page to sign out by posting {"id":"sign_out"}. The broadcast's extras are not
     * read.
     */
    class ForceLogoutReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("id", "sign_out");
                        String jsonStr = json.toString();
                        MainActivity.this.webView.evaluateJavascript("javascript:window.postMessage("+jsonStr+")", null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Merges a JSON object of headers into the shared map, then rebuilds the HTTP client and
     * registers the Firebase token. This order lets later requests carry the merged headers.
     */
    class SetHeaderReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            String jsonHeaders = intent.getStringExtra("data");
            try {
                // A null or malformed data extra throws here. The catch logs the error and nothing
                // is rebuilt, so the previous client stays in use.
                JSONObject json = new JSONObject(jsonHeaders);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Existing keys are overwritten: receiving {"a":"1"} and then
                    // {"a":"2","b":"3"} leaves a=2 and b=3.
                    String value = json.getString(key);
                    MainActivity.this.headers.put(key, value);
                }
                ((BaseApplication) context.getApplicationContext()).headers = MainActivity.this.headers;

                // The application now holds the same map object, so later merges show there too.
                // The client built next also gets that live map through its interceptor.
                MainActivity.this.apiClient = ApiClient.getInstance(context);
                // A new client is built on every broadcast, and its connect, write and read
                // timeouts are all 120 seconds.
                MainActivity.this.httpClient = new OkHttpClient.Builder().addInterceptor(new ApiClient.HeaderInterceptor(MainActivity.this.headers)).connectTimeout(120L, TimeUnit.SECONDS).writeTimeout(120L, TimeUnit.SECONDS).readTimeout(120L, TimeUnit.SECONDS).build();

                // fetch the Firebase token
                MainActivity.registerFcmToken(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("[READER]", "Header Receiver Error");
                Log.e("[READER]", e.getMessage());
            }
        }
    }

    /**
     * Opens the Reader activity, passing the data extra through unchanged.
     */
    class ReadBookReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            Intent goReader = new Intent(context, Reader.class);
            goReader.putExtra("data", data);
            MainActivity.this.startActivity(goReader);
        }
    }

    /**
     * Implements press twice to exit. A broadcast at t=0 shows the warning toast, a second one at
     * t=1.5 s finishes the activity, and one at t=2.5 s only shows the toast again.
     */
    class CloseAppReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            if (closeWarningShown) { finish(); return; }
            closeWarningShown = true;
            Toast.makeText(context, context.getString(R.string.warning_close), Toast.LENGTH_SHORT).show();
            (new Handler()).postDelayed(new Runnable() {
                // Runs two seconds later on the looper of the thread that handled the broadcast,
                // since the no-argument Handler binds to it, and closes the exit window.
                @Override public void run() { closeWarningShown = false; }
            }, 2000L);
        }
    }

    /**
     * Hands the url extra to whichever activity handles ACTION_VIEW for it, with SINGLE_TOP and
     * CLEAR_TOP set on the intent.
     */
    class RunUriReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            Log.d("[READER]", "RECEIVE INTENT");
            String url = intent.getStringExtra("url");
            Intent goBrowser = new Intent("android.intent.action.VIEW", Uri.parse(url));
            int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            goBrowser.setFlags(flags);
            MainActivity.this.startActivity(goBrowser);
        }
    }

    /**
     * Parses the data extra and opens the system chooser for plain text. getString throws when any
     * of the four keys is missing, so the chooser opens only when all four are present, and only
     * the message text goes into the share intent.
     */
    class ShareBookReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            try {
                JSONObject json = new JSONObject(data);
                String title = json.getString("title");
                String cover = json.getString("cover");
                String appURL = json.getString("appURL");
                String textMsg = json.getString("message");

                Intent localIntent = new Intent();
                localIntent.setAction("android.intent.action.SEND");
                localIntent.putExtra("android.intent.extra.TEXT", textMsg);
                localIntent.setType("text/plain");
                // A null title leaves the chooser's default heading in place.
                Intent shareIntent = Intent.createChooser(localIntent, null);
                MainActivity.this.startActivity(shareIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Uploads a refreshed Firebase token as a form field named token, using the header-bearing
     * client. Nothing is sent until SET_HEADER has built that client.
     */
    class FbTokenReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            RequestBody requestBody = (new FormBody.Builder()).add("token", token).build();
            OkHttpClient okHttpClient = MainActivity.this.httpClient;
            if (okHttpClient != null) {
                // The endpoint comes from a string resource, and FbTokenCallback only logs the
                // reply.
                apiClient.sendPost(okHttpClient, getString(R.string.update_firebase_token), requestBody, new FbTokenCallback());
            }
        }
    }

    /**
     * Uploads a saved annotation file from app storage as a multipart form with the fields
     * id_konten and file_anotasi. If the file does not exist, nothing is sent.
     */
    class SaveAnnotationReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            String idKonten = intent.getStringExtra("id_konten");
            String filename = intent.getStringExtra("filename");
            try {
                // File(parent, child) resolves the child under the files directory even with the
                // leading slash, so the name picks a file there.
                File file = new File(context.getFilesDir(), "/" + filename);
                if (file.exists()) {
                    // The file itself becomes the request body, typed with the XFDF media type.
                    okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(file, okhttp3.MediaType.parse("application/vnd.adobe.xfdf"));
                    MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("id_konten", idKonten)
                        .addFormDataPart("file_anotasi", file.getName(), requestBody).build();
                    apiClient.sendPost(httpClient, getString(R.string.save_annotation), multipartBody, new SaveAnnotationCallback());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the current token asynchronously. TokenInitCallback receives the completed task
     * together with the given activity.
     */
    public static void registerFcmToken(MainActivity self) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenInitCallback(self));
    }

    /**
     * Setup runs in this order: views, web view and bridge, reload button, update check, then
     * receivers. As a result, no broadcast is handled before the views and web view exist.
     */
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.progressBar = findViewById(R.id.progressBar);
        this.progressText = findViewById(R.id.progressText);

        this.errorView = findViewById(R.id.errorView);
        // The reload button lives inside the error view, so it is looked up there.
        this.reloadButton = this.errorView.findViewById(R.id.btnReload);

        this.webView = findViewById(R.id.webView);
        // Passing true also removes disk-cached files, so each launch fetches page content afresh.
        this.webView.clearCache(true);
        // a single bridge instance is shared
        if (NativeBridge.instance == null) {
            NativeBridge.instance = new NativeBridge(self, this.webView);
        }
        // a recreated activity binds it to itself and its new web view
        NativeBridge.instance.context = self;
        NativeBridge.instance.webView = this.webView;
        // Registered below as window.JSBridge, which gives page scripts access to the bridge's
        // exposed methods.
        this.jsBridge = NativeBridge.instance;
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setBlockNetworkImage(false);
        this.webView.getSettings().setBlockNetworkLoads(false);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setWebViewClient(new MainWebViewClient(this));
        this.webView.setWebChromeClient(new ConsoleLogChromeClient());
        this.webView.addJavascriptInterface(this.jsBridge, "JSBridge");
        this.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // Hides the error view, shows progress, resets pendingReload and loads the start page
        // again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.errorView.setVisibility(View.GONE);
                MainActivity.this.progressBar.setVisibility(View.VISIBLE);
                MainActivity.this.progressText.setVisibility(View.VISIBLE);
                MainActivity.this.pendingReload = false;
                MainActivity.this.webView.loadUrl("https://app.example/pwa/?platform=mobile");
            }
        });

        Context context = this.self;
        UpdateComponent updateComponent;
        // Creates one UpdateComponent per process lazily under the class lock. The application
        // context is preferred so the singleton does not keep this activity, with the activity as
        // a fallback when it is null.
        synchronized (UpdateComponent.class) {
            if (UpdateComponent.instance == null) {
                Context applicationContext = context.getApplicationContext();
                UpdateComponent.instance = new UpdateComponent(new ContextHolder(applicationContext != null ? applicationContext : context));
            }
            updateComponent = UpdateComponent.instance;
        }
        // Update info arrives asynchronously. The success listener receives the manager so it can
        // act on the result, while the failure listener receives only the activity.
        final AppUpdateManager updateManager = (AppUpdateManager) updateComponent.updateManagerProvider.get();
        Task<AppUpdateInfo> appUpdateInfoTask = updateManager.requestUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new UpdateInfoListener(this, updateManager));
        appUpdateInfoTask.addOnFailureListener(new UpdateFailureListener(this));

        // Nine actions, each with its own receiver. LocalBroadcastManager keeps these broadcasts
        // inside this app's process.
        LocalBroadcastManager.getInstance(this.self).registerReceiver(closeAppReceiver, new IntentFilter("CLOSE_APP"));
        LocalBroadcastManager.getInstance(this.self).registerReceiver(runUriReceiver, new IntentFilter("RUN_URI"));
        LocalBroadcastManager.getInstance(this.self).registerReceiver(shareBookReceiver, new IntentFilter("SHARE_BOOK"));
        LocalBroadcastManager.getInstance(this.self).registerReceiver(readBookReceiver, new IntentFilter("READ_BOOK"));
        LocalBroadcastManager.getInstance(this.self).registerReceiver(setHeaderReceiver, new IntentFilter("SET_HEADER"));
        LocalBroadcastManager.getInstance(this.self).registerReceiver(closeBookReceiver, new IntentFilter("CLOSE_BOOK"));
        LocalBroadcastManager.getInstance(this.self).registerReceiver(fbTokenReceiver, new IntentFilter("FB_TOKEN"));
        LocalBroadcastManager.getInstance(this.self).registerReceiver(saveAnnotationReceiver, new IntentFilter("SAVE_ANNOTATION"));
        LocalBroadcastManager.getInstance(this.self).registerReceiver(forceLogoutReceiver, new IntentFilter("FORCE_LOGOUT"));
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 300 is handled: any result other than RESULT_OK shows the
        // update-failed toast and closes the activity.
        if (requestCode == 300) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this.self, getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Back never calls super, so the page receives a go_back message and decides what happens. A
     * failure while building the message is ignored.
     */
    @Override public final void onBackPressed() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "go_back");
            String jsonStr = json.toString();
            MainActivity.this.webView.evaluateJavascript("javascript: window.postMessage("+jsonStr+")", null);
        } catch (Exception ex) { }
    }

    /**
     * Unregisters the same nine receivers registered in onCreate, before super, so none fires
     * against a destroyed activity.
     */
    @Override public final void onDestroy() {
        LocalBroadcastManager.getInstance(this.self).unregisterReceiver(closeAppReceiver);
        LocalBroadcastManager.getInstance(this.self).unregisterReceiver(runUriReceiver);
        LocalBroadcastManager.getInstance(this.self).unregisterReceiver(shareBookReceiver);
        LocalBroadcastManager.getInstance(this.self).unregisterReceiver(readBookReceiver);
        LocalBroadcastManager.getInstance(this.self).unregisterReceiver(setHeaderReceiver);
        LocalBroadcastManager.getInstance(this.self).unregisterReceiver(closeBookReceiver);
        LocalBroadcastManager.getInstance(this.self).unregisterReceiver(fbTokenReceiver);
        LocalBroadcastManager.getInstance(this.self).unregisterReceiver(saveAnnotationReceiver);
        LocalBroadcastManager.getInstance(this.self).unregisterReceiver(forceLogoutReceiver);
        super.onDestroy();
    }
}
