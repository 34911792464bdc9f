/*
 * Logs the text of every JavaScript console message from the web view at debug level, then keeps
 * the default handling's return value.
 */
package app.webui;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ConsoleLogChromeClient extends WebChromeClient {
    public ConsoleLogChromeClient() {
        super();
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("[WELDELIN]", message.message());
        return super.onConsoleMessage(message);
    }

}
