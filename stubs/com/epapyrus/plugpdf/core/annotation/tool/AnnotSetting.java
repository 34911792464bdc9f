// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.annotation.tool;

import java.util.EnumMap;
import java.util.Map;

/** Line width and colour, kept per tool type. */
public class AnnotSetting {
    private static final AnnotSetting INSTANCE = new AnnotSetting();

    private final Map<BaseAnnotTool.AnnotToolType, Integer> lineWidth =
        new EnumMap<BaseAnnotTool.AnnotToolType, Integer>(BaseAnnotTool.AnnotToolType.class);
    private final Map<BaseAnnotTool.AnnotToolType, Integer> lineColor =
        new EnumMap<BaseAnnotTool.AnnotToolType, Integer>(BaseAnnotTool.AnnotToolType.class);

    public static AnnotSetting instance() {
        return INSTANCE;
    }

    /**
     * Only stored here; PlugPDF's tools draw with it.
     */
    public synchronized void setLineWidth(int width, BaseAnnotTool.AnnotToolType type) {
        lineWidth.put(type, width);
    }

    public synchronized void setLineColor(int color, BaseAnnotTool.AnnotToolType type) {
        lineColor.put(type, color);
    }
}
