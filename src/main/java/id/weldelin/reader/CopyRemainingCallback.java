/*
 * Handles the server's reply about how many copies the user has left for a selected text. A
 * positive remaining count opens CopyTextDialog with that count and text. A zero count or a
 * non-200 code shows a snackbar over the reader's frame layout instead.
 */
package id.weldelin.reader;

import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

public final class CopyRemainingCallback implements ApiClient.ApiCallback {

    // properties
    public final String text;
    public final SelectionDialogCallback owner;

    @Override
    public final void onSuccess(JSONObject response) {

        // check response status
        try {
            FrameLayout layout;
            String message;

            // check response code
            if (response.getInt("code") == 200) {
                // get remaining
                int remaining = response.getInt("sisa");
                response.getInt("halaman_copy");

                // show dialog if there's any remaining
                if (remaining > 0) {
                    CopyTextDialog copyDialog = new CopyTextDialog(owner.listener.reader.context, remaining, this.text, new ReaderCopyListener(owner.listener.reader, this.text));
                    copyDialog.create().show();
                    // Returning here skips the snackbar, which is meant only for the
                    // zero-remaining and error cases.
                    return;
                } else {
                    layout = owner.listener.reader.frameLayout;
                    message = owner.listener.reader.getString(R.string.warning_copy_remaining);
                }
            } else {
                layout = owner.listener.reader.frameLayout;
                // Failed calls reported by OnFailureTask also arrive here, with code 401 and the
                // exception's message.
                message = response.getString("msg");
            }

            Snackbar.make(layout, message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            // A missing key in the response lands here, so the user sees neither the dialog nor a
            // snackbar.
            Log.e("[BOOKAPP]", e.getMessage());
            e.printStackTrace();
        }
    }

    public CopyRemainingCallback(SelectionDialogCallback parent, String text) {
        owner = parent;
        this.text = text;
    }

    @Override
    public final void onError(JSONObject error) {
    }
}
