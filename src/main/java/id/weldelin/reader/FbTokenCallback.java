/*
 * Logs the server's reply to the token upload made by MainActivity's FB_TOKEN receiver. Success
 * and error are both logged at debug level under the [READER] tag.
 */
package id.weldelin.reader;

import android.util.Log;

import org.json.JSONObject;

public final class FbTokenCallback implements ApiClient.ApiCallback {
    @Override
    public final void onSuccess(JSONObject response) {
        Log.d("[READER]", "SEND FB TOKEN");
        Log.d("[READER]", response.toString());
    }

    @Override
    public final void onError(JSONObject error) {
        Log.d("[READER]", "SEND FB TOKEN");
        Log.d("[READER]", error.toString());
    }
}
