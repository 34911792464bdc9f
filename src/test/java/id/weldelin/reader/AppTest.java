/*
 * Base for the app's Robolectric tests. Before each test it clears static singletons and starts a
 * local API server; after each test it stops that server. Its helpers drive the main looper, start
 * MainActivity, call the JavaScript bridge, read the last script sent to the page, collect local
 * broadcasts, build WebView requests and search views for text.
 */
package id.weldelin.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.update.UpdateComponent;
import app.webui.NativeBridge;

import com.epapyrus.plugpdf.core.PropertyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import libraryapi.LibraryApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Each test gets a fresh process state and a fresh API server stand-in on the endpoints' port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected LibraryApiServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager keeps its instance in a private static field; nulling it by
        // reflection makes the next getInstance build a new one, so receivers from an earlier test
        // are gone.
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Static fields outlive each test, so every shared instance and the night-mode flag are
        // reset here.
        NativeBridge.instance = null;
        ApiClient.instance = null;
        UpdateComponent.instance = null;
        PropertyManager.setEnableNightMode(false);
        server = new LibraryApiServer(Uri.parse(app.getString(R.string.check_pinjam)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by the given time and runs whatever falls due, for timed
     * behaviour such as the two-second close window.
     */
    protected static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Runs the main looper until the condition holds: replies come on the server's threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit measured in wall time: a condition still false after 10000 ms throws
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            // The short sleep gives the server threads time to post their replies between looper
            // runs.
            Thread.sleep(5);
        }
    }

    /** Starts the launcher activity of the manifest, as Android would. */
    protected MainActivity startMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume and makes it visible; idle
        // then runs what those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return main;
    }

    /** The bridge call a page makes; the page's own id is set with set_header. */
    protected static void signIn(MainActivity main, String uid) throws Exception {
        // The JSON argument is built by joining strings, so uid must hold no quotes or
        // backslashes.
        main.jsBridge.launch("set_header", "{\"UID\":\"" + uid + "\"}");
        idle();
    }

    protected static String lastMessageToPage(MainActivity main) {
        ShadowWebView web = shadowOf(main.webView);
        // The last script the WebView evaluated, or null if none; callers cut the JSON message out
        // of its call.
        return web.getLastEvaluatedJavascript();
    }

    /** Collects the local broadcasts with this action. */
    protected List<Intent> listen(String action) {
        final List<Intent> received = new ArrayList<>();
        // The receiver stays registered until startServer replaces the manager before the next
        // test; the returned list fills as broadcasts arrive.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /** A main-frame page request, as a WebView hands it to its client. */
    protected static WebResourceRequest request(final String url) {
        return request(url, true);
    }

    /**
     * Every request reports GET, a user gesture, no redirect and null headers; only the URL and
     * the main-frame flag vary.
     */
    protected static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** Whether a view under root shows this text (a snackbar, a dialog's label). */
    protected static boolean shows(View root, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too; isShown
        // also requires every ancestor to be visible.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.isShown();
        }
        // Searches depth first, and the first visible match ends the search.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
