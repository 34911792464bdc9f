package id.weldelin.reader;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Class to define the API response handling for onResponse and onFailure.
 */
public final class ApiResponseCallback implements Callback {
    public final ApiClient apiClient;
    public final ApiClient.ApiCallback callback;

    public ApiResponseCallback(ApiClient apiClient, ApiClient.ApiCallback apiCallback) {
        this.apiClient = apiClient;
        this.callback = apiCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // run callback in main thread
        this.apiClient.runOnMainThread(new OnFailureTask(this, e));
    }

    /**
     * The body is read here on the network thread, because string() blocks and can be consumed
     * only once.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // call callback if body is not null
        if (response.isSuccessful() && response.body() != null) {

            // create a final copy of the response body string
            final String responseBody = response.body().string();

            // run the callback on the main thread
            this.apiClient.runOnMainThread(new OnResponseTask(this, responseBody));
        } else {
            // Non-2xx statuses go the same way as network failures, so callbacks see code 401 and
            // the message "Failed". The unread response is closed to free its connection.
            response.close();
            onFailure(call, new IOException("Failed"));
        }
    }
}
