/*
 * Sends the string result of a completed Google Play services task to the server's token endpoint
 * and only logs the reply. An unsuccessful task is ignored and not retried.
 */
package id.weldelin.reader;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import okhttp3.FormBody;

public final class TokenInitCallback implements OnCompleteListener<String> {
    public final MainActivity activity;

    @Override
    public final void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            Log.d("[BOOKAPP]", "INIT TOKEN SUCCESS");
            String token = task.getResult();
            FormBody bodyData = new FormBody.Builder()
                    .add("token", token).build();
            // This runs only after success, because getResult throws on a failed task.
            this.activity.apiClient.sendPost(this.activity.httpClient, this.activity.getString(R.string.update_firebase_token), bodyData, new LoggingApiCallback());
        }
    }

    public TokenInitCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
