package id.weldelin.reader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * Builder for the six-style citation menu; the constructor only inflates and finds views, and
 * click handlers are attached when create() builds the alert, because they need the created alert to
 * dismiss it.
 */
public final class CitationDialog extends AlertDialog.Builder {

    // variable views
    public LinearLayout apaButton, chicagoButton, harvardButton, ieeeButton, mlaButton, turabianButton;
    public ImageButton closeButton;
    public CitationDialog.CitationListener listener;
    public AlertDialog alert;

    // interface callbacks to communicate with the activity
    public interface CitationListener {
        void onSelected(int btnId);
    }

    // constructor
    public CitationDialog(Context context, CitationDialog.CitationListener citationListener) {
        super(context);

        // set layout
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.citation_dialog_layout, null);

        // The inflated layout becomes the dialog's custom view and the dialog is made
        // non-cancelable, so it closes only through the close button or a style choice.
        setView(view);
        setCancelable(false);

        // initialize views
        closeButton = view.findViewById(R.id.btnCloseMenu);

        // initialize listener
        listener = citationListener;

        // initialize buttons
        apaButton = view.findViewById(R.id.btnAPA);
        chicagoButton = view.findViewById(R.id.btnCHG);
        harvardButton = view.findViewById(R.id.btnHRV);
        ieeeButton = view.findViewById(R.id.btnIEE);
        mlaButton = view.findViewById(R.id.btnMLA);
        turabianButton = view.findViewById(R.id.btnTRB);
    }

    /**
     * Must be called to get the dialog; each handler dismisses the alert stored here, so alert is
     * null until this runs.
     */
    @Override
    public AlertDialog create() {

        // create alert
        alert = super.create();
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // close menu
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        // Each style button passes its own view id to the listener as the style key, then closes
        // the dialog.
        apaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                listener.onSelected(R.id.btnAPA);
                alert.dismiss();
            }
        });

        chicagoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                listener.onSelected(R.id.btnCHG);
                alert.dismiss();
            }
        });

        harvardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                listener.onSelected(R.id.btnHRV);
                alert.dismiss();
            }
        });

        ieeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                listener.onSelected(R.id.btnIEE);
                alert.dismiss();
            }
        });

        mlaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                listener.onSelected(R.id.btnMLA);
                alert.dismiss();
            }
        });

        turabianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                listener.onSelected(R.id.btnTRB);
                alert.dismiss();
            }
        });

        return alert;
    }
}
