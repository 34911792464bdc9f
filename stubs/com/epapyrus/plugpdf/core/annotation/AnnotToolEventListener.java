// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.annotation;

import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;

public interface AnnotToolEventListener {
    void onTouchBegin(int pageIdx, int touchType, BaseAnnotTool tool);

    void onTouchMove(int pageIdx, int touchType, BaseAnnotTool tool);

    void onTouchEnd(int pageIdx, int touchType, BaseAnnotTool tool);

    boolean onShowContentsBox(AnnotNote note);
}
