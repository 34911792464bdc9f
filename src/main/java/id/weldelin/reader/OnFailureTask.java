/*
 * Runs on the main thread after an OkHttp call fails, packing the exception message into a JSON
 * reply for the endpoint's callback.
 */
package id.weldelin.reader;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that reports a failed API call to the callback as code 401.
 */
public final class OnFailureTask implements Runnable {
    public final IOException exception;
    public final ApiResponseCallback responseCallback;

    @Override
    public void run() {
        JSONObject response = new JSONObject();
        try {
            response.put("code", 401);
            response.put("msg", this.exception.getMessage());
            // The reply is delivered through onSuccess, not onError, so each callback handles
            // failures in its non-200 branch alongside server error codes.
            this.responseCallback.callback.onSuccess(response);
        } catch (JSONException e) {
            Log.e("[BOOKAPP]", "151: " + e.getMessage());
        }
    }

    public OnFailureTask(ApiResponseCallback apiResponseCallback, IOException iOException) {
        this.responseCallback = apiResponseCallback;
        this.exception = iOException;
    }
}
