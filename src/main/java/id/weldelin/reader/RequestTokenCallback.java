/*
 * Handles the server's reply to the reader's read-token request. The progress view always hides
 * first; then the reply's code chooses between opening the returned file URL in the reader view
 * and showing the warning view with the server's text.
 */
package id.weldelin.reader;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the book with the read token; a refusal shows the server's message.
 */
public final class RequestTokenCallback implements ApiClient.ApiCallback {
    public final Reader reader;

    public RequestTokenCallback(Reader reader) {
        this.reader = reader;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            reader.progressView.setVisibility(View.GONE);
            if (response.getInt("code") == 200) {
                reader.readerView.openUrl(response.getString("file"));
            } else {
                reader.warningView.setVisibility(View.VISIBLE);
                reader.warningText.setText(response.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(reader.context, reader.getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
            reader.finish();
        }
    }

    @Override
    public final void onError(JSONObject error) {
        // Any error reply asks the rest of the app to sign out through the local FORCE_LOGOUT
        // broadcast, then closes the reader.
        Intent intent = new Intent("FORCE_LOGOUT");
        LocalBroadcastManager.getInstance(reader.context).sendBroadcast(intent);
        reader.finish();
    }
}
