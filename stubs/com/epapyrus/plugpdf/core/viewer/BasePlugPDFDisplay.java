// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.viewer;

/** The page display of one ReaderView. Drawing is the renderer's and is not rebuilt here. */
public class BasePlugPDFDisplay {
    public enum PageDisplayMode { HORIZONTAL, VERTICAL, THUMBNAIL }

    public enum FitType { WIDTH, MINIMUM }

    private final ReaderView readerView;

    BasePlugPDFDisplay(ReaderView readerView) {
        this.readerView = readerView;
    }

    public void goToPage(int pageIdx) {
        readerView.goToPage(pageIdx);
    }

    public void setupPageViews() {
        readerView.invalidate();
    }

    /** The page view of the current page. */
    public PageView getPageView() {
        return new PageView(readerView);
    }
}
