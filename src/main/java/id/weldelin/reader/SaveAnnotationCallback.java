/*
 * Logs the server's reply to an annotation upload under the [READER] tag: debug level on success,
 * error level on failure, each preceded by a fixed heading line.
 */
package id.weldelin.reader;

import android.util.Log;

import org.json.JSONObject;

public final class SaveAnnotationCallback implements ApiClient.ApiCallback {
    @Override
    public final void onSuccess(JSONObject response) {
        Log.d("[READER]", "SAVE ANNOTATION");
        Log.d("[READER]", response.toString());
    }

    @Override
    public final void onError(JSONObject error) {
        Log.e("[READER]", "SAVE ANNOTATION ERROR");
        Log.e("[READER]", error.toString());
    }
}
