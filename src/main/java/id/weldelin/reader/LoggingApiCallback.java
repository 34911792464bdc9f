/*
 * Callback for requests whose reply only needs to be written to the debug log. Code-500 replies,
 * which are routed to onError, are dropped.
 */
package id.weldelin.reader;

import android.util.Log;

import org.json.JSONObject;

public final class LoggingApiCallback implements ApiClient.ApiCallback {
    @Override
    public final void onSuccess(JSONObject response) {
        Log.d("[BOOKAPP]", response.toString());
    }

    @Override
    public final void onError(JSONObject error) {
    }

    public LoggingApiCallback() {
    }
}
