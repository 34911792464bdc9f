/*
 * Builder for a non-cancelable progress dialog inflated from a layout, with a transparent window
 * background; titleView is the layout's title text, kept so callers can change it.
 */
package app.webui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import id.weldelin.reader.R;

public final class ProgressDialog extends AlertDialog.Builder {
    public AlertDialog dialog;
    public TextView titleView;

    public ProgressDialog(Context context) {
        super(context);

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.progress_dialog_layout, null);
        setView(promptsView);
        // Back presses and outside touches leave the dialog open, so whoever shows it must dismiss
        // dialog explicitly.
        setCancelable(false);
        titleView = promptsView.findViewById(R.id.progressTitle);
    }

    @Override
    public final AlertDialog create() {

        dialog = super.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }
}
