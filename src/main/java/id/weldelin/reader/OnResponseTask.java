/*
 * Runs on the main thread with the body of a successful HTTP response. It parses the body as JSON
 * and uses the reply's code field to choose which callback method receives it.
 */
package id.weldelin.reader;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that passes a successful API response to the callback.
 */
public final class OnResponseTask implements Runnable {
    public final String responseBody;
    public final ApiResponseCallback responseCallback;

    @Override
    public void run() {
        try {
            // implement callback
            JSONObject responseObject = new JSONObject(responseBody);
            int code = responseObject.getInt("code");
            // A reply without a msg string throws here. Like a non-JSON body or a missing code, it
            // is only logged, and no callback is made.
            responseObject.getString("msg");
            // Only code 500 reaches onError; every other code, listed or not, goes to onSuccess.
            switch (code) {
                case 200:
                case 300:
                case 400:
                    responseCallback.callback.onSuccess(responseObject);
                    break;
                case 500:
                    responseCallback.callback.onError(responseObject);
                    break;
                default:
                    responseCallback.callback.onSuccess(responseObject);
                    break;
            }
        } catch (JSONException e) {
            Log.e("[BOOKAPP]", "196 : " + e.getMessage());
        }
    }

    public OnResponseTask(ApiResponseCallback apiResponseCallback, String responseBody) {
        this.responseCallback = apiResponseCallback;
        this.responseBody = responseBody;
    }
}
