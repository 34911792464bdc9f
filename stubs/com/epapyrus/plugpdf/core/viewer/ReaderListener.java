// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.viewer;

import android.view.MotionEvent;

public interface ReaderListener {
    void onLoadFinish(DocumentState.OPEN state);

    void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int page);

    void onLongPress(MotionEvent event);

    void onChangeZoom(double zoomLevel);

    void onSingleTapUp(MotionEvent event);

    void onDoubleTapUp(MotionEvent event);

    void onScroll(int x, int y);

    void onGoToPage(int currentPage, int totalPage);

    void onSearchFinish(boolean result);
}
