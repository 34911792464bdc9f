package id.weldelin.reader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertController;

/**
 * Builder for the six-style citation menu; the constructor only inflates and finds views, and
 * click handlers are attached when a() builds the alert, because they need the created alert to
 * dismiss it.
 */
public final class CitationDialog extends androidx.appcompat.app.b_2.a_2 {

    // variable views
    public LinearLayout apaButton, chicagoButton, harvardButton, ieeeButton, mlaButton, turabianButton;
    public ImageButton closeButton;
    public CitationDialog.CitationListener listener;
    public androidx.appcompat.app.b_2 alert;

    // interface callbacks to communicate with the activity
    public interface CitationListener {}

    // constructor
    public CitationDialog(Context context, CitationDialog.CitationListener citationListener) {
        super(context);

        // set layout
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.citation_dialog_layout, null);

        // The inflated layout becomes the dialog's custom view and the dialog is made
        // non-cancelable, so it closes only through the close button or a style choice.
        AlertController.b_2 params = a;
        params.j = view;
        params.f = false;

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
    public androidx.appcompat.app.b_2 a() {

        // create alert
        alert = super.a();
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
        // the dialog; the listener must be a Reader.CitationSelectListener or the cast throws on
        // click.
        apaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                ((Reader.CitationSelectListener) listener).select(R.id.btnAPA);
                alert.dismiss();
            }
        });

        chicagoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                ((Reader.CitationSelectListener) listener).select(R.id.btnCHG);
                alert.dismiss();
            }
        });

        harvardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                ((Reader.CitationSelectListener) listener).select(R.id.btnHRV);
                alert.dismiss();
            }
        });

        ieeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                ((Reader.CitationSelectListener) listener).select(R.id.btnIEE);
                alert.dismiss();
            }
        });

        mlaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                ((Reader.CitationSelectListener) listener).select(R.id.btnMLA);
                alert.dismiss();
            }
        });

        turabianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback
                ((Reader.CitationSelectListener) listener).select(R.id.btnTRB);
                alert.dismiss();
            }
        });

        return alert;
    }
}
