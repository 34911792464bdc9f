// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.annotation;

public interface AnnotEventListener {
    boolean onTapUp(BaseAnnot annot);

    boolean onLongPressDown(BaseAnnot annot);

    boolean onDoEditMenu(BaseAnnot annot, int x, int y);
}
