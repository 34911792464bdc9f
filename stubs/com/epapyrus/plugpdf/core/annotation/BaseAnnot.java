// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.annotation;

import android.graphics.RectF;

/** An annotation on one page; a highlight is a plain BaseAnnot. */
public class BaseAnnot {
    public final int pageIdx;
    public final RectF rect;
    private final int objId;

    public BaseAnnot(int pageIdx, RectF rect, int objId) {
        this.pageIdx = pageIdx;
        this.rect = rect;
        this.objId = objId;
    }

    public int getObjID() {
        return objId;
    }
}
