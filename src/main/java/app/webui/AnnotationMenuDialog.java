/*
 * Builder for a small menu dialog about one PDF annotation. The constructor inflates the layout
 * and finds its close and delete controls. create() builds the dialog with a transparent window
 * background and wires the controls. Because the listeners are attached in create(), the controls
 * do nothing until it is called.
 */
package app.webui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.viewer.ReaderView;

import id.weldelin.reader.R;

public final class AnnotationMenuDialog extends AlertDialog.Builder {
    public AlertDialog  dialog;
    public ImageButton closeButton;
    public LinearLayout deleteButton;

    public ReaderView readerView;
    public BaseAnnot annotation;

    public AnnotationMenuDialog(Context context, ReaderView readerView, BaseAnnot annot) {
        super(context);

        this.readerView = readerView;
        annotation = annot;

        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.annotation_menu_dialog, null);
        setView(dialogView);

        closeButton = dialogView.findViewById(R.id.btnCloseMenu);
        deleteButton = dialogView.findViewById(R.id.btnDeleteAnnotation);
    }
    @Override
    public final AlertDialog create() {
        // dialog is reassigned on every create(), and both listeners read the field when clicked,
        // so they act on the most recently created dialog.
        dialog = super.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The annotation is removed from the PDF by its object ID through the current page
                // view, then the menu closes.
                readerView.getPlugPDFDisplay().getPageView().removeAnnotFromPDF(annotation.getObjID());
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
