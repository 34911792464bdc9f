package id.weldelin.reader;

import android.util.Log;

import okhttp3.FormBody;

/**
 * When token retrieval succeeds, the token is posted to the server; a failed task is ignored
 * silently.
 */
public final class TokenInitCallback implements o2.d_2<String> {
    public final MainActivity activity;

    @Override
    public final void a(o2.i_2<String> task) {
        if (task.n()) {
            Log.d("[BOOKAPP]", "INIT TOKEN SUCCESS");
            String token = task.j();
            FormBody bodyData = new FormBody.Builder()
                    .add("token", token).build();
            this.activity.apiClient.sendPost(this.activity.httpClient, this.activity.getString(R.string.update_firebase_token), bodyData, new LoggingApiCallback());
        }
    }

    public TokenInitCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
