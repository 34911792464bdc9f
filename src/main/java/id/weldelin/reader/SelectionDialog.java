/*
 * Builds the dialog for a text selection, with close, copy and read-aloud buttons. The constructor
 * only inflates the layout and keeps the text, callback and speech engine; the listeners are
 * attached in create, so create must run before the buttons respond. Copy posts the content id to
 * the copy-remaining endpoint and leaves the outcome to CopyRemainingCallback.
 */
package id.weldelin.reader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import okhttp3.FormBody;

/**
 * Actions on the selected text: copy (after the server's copy quota check) and read aloud.
 */
public final class SelectionDialog extends AlertDialog.Builder {

    /**
     * Set by create and read by each listener at click time.
     */
    public AlertDialog dialog;
    public ImageButton closeButton;
    public View copyButton, readAloudButton;
    public SelectionDialog.Callback callback;
    public String text;
    public TextToSpeech tts;

    // interface callbacks to communicate with the activity
    public interface Callback {}

    public SelectionDialog(Context context, String text, SelectionDialog.Callback callback, TextToSpeech tts) {
        super(context);

        // Inflated with a null root, so the layout params come from the dialog that hosts the
        // view.
        View view = LayoutInflater.from(context).inflate(R.layout.selection_dialog, null);
        setView(view);

        closeButton = view.findViewById(R.id.btnCloseMenu);
        copyButton = view.findViewById(R.id.btnCopyText);
        readAloudButton = view.findViewById(R.id.btnReadAloud);

        this.callback = callback;
        this.text = text;
        this.tts = tts;
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback must be a SelectionDialogCallback; its reader asks the server how
                // many copies are left.
                SelectionDialogCallback owner = (SelectionDialogCallback) callback;
                Reader reader = owner.listener.reader;
                // The form carries only the content id; the endpoint URL comes from a string
                // resource.
                FormBody body = new FormBody.Builder()
                        .add("id_konten", reader.contentId)
                        .build();
                // The dialog closes right after the request is sent, without waiting;
                // CopyRemainingCallback gets the owner and the selected text to act on the reply.
                reader.api.sendPost(reader.httpClient, reader.getString(R.string.copy_remaining), body, new CopyRemainingCallback(owner, text));
                dialog.dismiss();
            }
        });

        readAloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QUEUE_FLUSH drops anything still being spoken, so only this selection is read;
                // speech continues after the dialog closes.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
