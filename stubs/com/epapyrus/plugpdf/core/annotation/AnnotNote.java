// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.annotation;

import android.graphics.RectF;

public class AnnotNote extends BaseAnnot {
    public AnnotNote(int pageIdx, RectF rect, int objId) {
        super(pageIdx, rect, objId);
    }
}
