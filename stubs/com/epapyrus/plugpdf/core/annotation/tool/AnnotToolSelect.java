// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.annotation.tool;

import android.graphics.RectF;

import java.util.List;

public class AnnotToolSelect {
    public interface TextSelectListener {
        boolean onSelectedText(List<RectF> rectList, String selectedText);
    }
}
