// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.viewer;

import android.graphics.Bitmap;

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;

import java.util.List;

public interface PageViewListener {
    void cachePageBitmap(int pageIdx, Bitmap bitmap);

    void onAnnotationEdited(int pageIdx, List<BaseAnnot> list, int state);

    void onAnnotationList(int pageIdx, List<BaseAnnot> list);

    void onFieldList(int pageIdx, List<BaseField> list);

    void onPageLoadFinish(int pageIdx);
}
