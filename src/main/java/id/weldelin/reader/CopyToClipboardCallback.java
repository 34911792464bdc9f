/*
 * Finishes the copy flow after the server has recorded a copied passage. On code 200 it puts the
 * passage on the clipboard, followed by a citation block built from the reader's book data and the
 * page label, and confirms with a snackbar. Any other code shows the server's message instead.
 */
package id.weldelin.reader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

public final class CopyToClipboardCallback implements ApiClient.ApiCallback {

    // variables
    public final ReaderCopyListener parent;
    public final String pageLabel;

    // constructor
    public CopyToClipboardCallback(ReaderCopyListener listener, String pageLabel) {
        super();
        this.parent = listener;
        this.pageLabel = pageLabel;
    }

    @Override
    public final void onSuccess(JSONObject response) {

        // check response status
        try {

            int responseCode = response.getInt("code");

            FrameLayout layout;
            String message;
            // If any intentData key among judul, penulis, penerbit, tahun_terbit and isbn is
            // missing, getString throws. In that case nothing is copied and no snackbar appears.
            if (responseCode == 200) {
                // get clipboard service
                ClipboardManager clipboard = (ClipboardManager) this.parent.reader.context.getSystemService(Context.CLIPBOARD_SERVICE);

                // create a new clip with the book info included, then follow with necessary info
                ClipData clip = ClipData.newPlainText("Bookapp", this.parent.text + "\n\nJUDUL : " + this.parent.reader.intentData.getString("judul") + "\nHALAMAN : " + pageLabel + "\nKUTIPAN : " + this.parent.text + "\nPENULIS : " + this.parent.reader.intentData.getString("penulis") + "\nPENERBIT : " + this.parent.reader.intentData.getString("penerbit") + "\nTAHUN TERBIT : " + this.parent.reader.intentData.getString("tahun_terbit") + "\nISBN : " + this.parent.reader.intentData.getString("isbn"));

                // add the clip to clipboard
                clipboard.setPrimaryClip(clip);

                // get snackbar
                layout = this.parent.reader.frameLayout;
                message = this.parent.reader.getString(R.string.copy_to_clipboard);
            } else {
                layout = this.parent.reader.frameLayout;
                // This branch also covers network failures and non-2xx replies, which
                // OnFailureTask delivers as code 401.
                message = response.getString("msg");
            }

            // show message
            Snackbar.make(layout, message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with code 500 are routed here and give the user no feedback.
     */
    @Override
    public final void onError(JSONObject error) {
    }
}
