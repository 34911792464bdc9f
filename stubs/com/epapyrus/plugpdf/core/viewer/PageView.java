// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.viewer;

import com.epapyrus.plugpdf.core.PDFDocument;

public class PageView {
    private final ReaderView readerView;

    PageView(ReaderView readerView) {
        this.readerView = readerView;
    }

    /** Removes the annotation with this object id from the open document. */
    public void removeAnnotFromPDF(int objId) {
        PDFDocument document = readerView.getDocument();
        if (document != null && document.removeAnnot(objId)) {
            readerView.invalidate();
        }
    }
}
