// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core;

import android.graphics.RectF;

public class SearchInfo {
    private final String keyword;
    private final int pageIdx;
    private final RectF[] rects;
    private final String filePath;

    public SearchInfo(String keyword, int pageIdx, RectF[] rects, String filePath) {
        this.keyword = keyword;
        this.pageIdx = pageIdx;
        this.rects = rects;
        this.filePath = filePath;
    }

    public int getPageIdx() {
        return pageIdx;
    }
}
