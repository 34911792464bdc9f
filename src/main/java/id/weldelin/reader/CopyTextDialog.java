/*
 * Builds the confirmation dialog shown before copying a text selection, displaying the text and
 * the remaining copy count. Pressing copy works out a printed page label from the reader's current
 * page and posts the copy details to the server. It then hands the label to
 * CopyToClipboardCallback, which puts the text on the clipboard once the server answers. Close and
 * cancel only dismiss the dialog.
 */
package id.weldelin.reader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

public final class CopyTextDialog extends AlertDialog.Builder {

    // variable views
    public ImageButton closeButton;
    public AlertDialog dialog;
    public MaterialButton copyButton, cancelButton;
    public TextView remainingText;
    public CopyTextDialog.CopyTextListener listener;
    public String textToCopy;

    // interface callbacks to communicate with the activity
    public interface CopyTextListener {}

    // constructor
    public CopyTextDialog(Context context, int remaining, String text, CopyTextDialog.CopyTextListener copyListener) {
        super(context);

        // set layout
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.copy_text_dialog, null);

        setView(view);
        // The dialog can only be closed through its own buttons, not by a back press or a tap
        // outside it.
        setCancelable(false);

        // initialize views
        closeButton = view.findViewById(R.id.btnCloseMenu);
        remainingText = view.findViewById(R.id.copyRemaining);

        // initialize the text to copy
        TextView textToCopyView = view.findViewById(R.id.textToCopy);

        // initialize listener
        listener = copyListener;
        textToCopy = text;
        textToCopyView.setText(textToCopy);

        // set remaining
        remainingText.setText(String.valueOf(remaining));

        // initialize copy and cancel buttons
        copyButton = view.findViewById(R.id.btnCopy);
        cancelButton = view.findViewById(R.id.btnCancel);
    }

    /**
     * Listeners are attached here rather than in the constructor because they dismiss the dialog
     * created by super.create().
     */
    @Override
    public AlertDialog create() {

        // create dialog
        dialog = super.create();
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // cancel button listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // copy button listener
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be a ReaderCopyListener, because any other implementation
                // makes this cast throw ClassCastException.
                ReaderCopyListener copyListener = (ReaderCopyListener) listener;
                Reader reader = copyListener.reader;

                // get page number, pages before the roman page count are written in roman numerals
                int pageIdx = reader.readerView.getPageIdx();
                int romanPages = reader.romanPage;
                String pageN;
                // Pages whose index is below the reader's roman page count get a roman numeral
                // label. Later pages are counted from the end of the roman section: with 20 roman
                // pages, index 25 is labelled "5".
                if (pageIdx < romanPages) {
                    // Insertion order matters here. LinkedHashMap keeps the values from largest to
                    // smallest, including the subtractive pairs, so the greedy loop below emits
                    // standard numerals.
                    LinkedHashMap<String, Integer> numerals = new LinkedHashMap<>();
                    numerals.put("M", 1000);
                    numerals.put("CM", 900);
                    numerals.put("D", 500);
                    numerals.put("CD", 400);
                    numerals.put("C", 100);
                    numerals.put("XC", 90);
                    numerals.put("L", 50);
                    numerals.put("XL", 40);
                    numerals.put("X", 10);
                    numerals.put("IX", 9);
                    numerals.put("V", 5);
                    numerals.put("IV", 4);
                    numerals.put("I", 1);
                    pageN = "";
                    for (Map.Entry<String, Integer> entry : numerals.entrySet()) {
                        // For each value, append its symbol as many times as it fits and keep the
                        // remainder. For 14, X fits once and leaves 4; IX and V fit zero times; IV
                        // fits once and leaves 0, giving "XIV".
                        int count = pageIdx / entry.getValue();
                        String key = entry.getKey();
                        String repeated;
                        if (key == null) {
                            repeated = null;
                        } else {
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < count; i++) {
                                builder.append(key);
                            }
                            repeated = builder.toString();
                        }
                        pageN = pageN + repeated;
                        pageIdx %= entry.getValue();
                    }
                } else {
                    pageN = String.valueOf(pageIdx - romanPages);
                }

                // send the copied text to the server
                FormBody body = new FormBody.Builder()
                        .add("id_konten", reader.contentId)
                        .add("type", "input")
                        .add("total", String.valueOf(reader.readerView.getPageCount()))
                        .add("page", pageN)
                        .add("text", copyListener.text)
                        .build();
                // The dialog closes without waiting for the reply. The page label travels with the
                // callback so the clipboard text names the same page that was sent.
                reader.api.sendPost(reader.httpClient, reader.getString(R.string.copy_text_info), body, new CopyToClipboardCallback(copyListener, pageN));
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
