/*
 * Sends form-encoded POST requests with OkHttp and hands their results to ApiCallback
 * implementations on the Android main thread. sendPost enqueues the call, and ApiResponseCallback
 * relies on runOnMainThread to repost the outcome so callbacks can touch views. HeaderInterceptor
 * copies a fixed header map onto each outgoing request.
 */
package id.weldelin.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class ApiClient {
    public static ApiClient instance;
    public Context context;

    // interface callbacks to communicate with the activity
    public interface ApiCallback {
        void onSuccess(JSONObject result);
        void onError(JSONObject error);
    }

    // constructor
    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared client. The context passed on the first call is the one kept, and
     * contexts passed later are ignored.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public void sendPost(OkHttpClient client, String endpoint, RequestBody formBody, ApiClient.ApiCallback apiCallback) {
        Request request = new Request.Builder()
                .url(endpoint)
                .post(formBody).build();
        // Returns at once. The response callback first runs on an OkHttp worker thread and is then
        // reposted to the main thread.
        client.newCall(request).enqueue(new ApiResponseCallback(this, apiCallback));
    }

    public void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    public static final class HeaderInterceptor implements Interceptor {

        // initialize HTTP header object
        public HashMap<String, String> headers;

        public HeaderInterceptor(HashMap<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();

            // add every given header
            for (String key : headers.keySet()) {
                // addHeader appends rather than replaces, so a name already on the request ends up
                // with two values.
                builder.addHeader(key, headers.get(key));
            }

            return chain.proceed(builder.build());
        }
    }
}
