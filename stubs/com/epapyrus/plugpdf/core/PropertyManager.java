// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core;

public class PropertyManager {
    private static boolean nightMode = false;

    public static void setEnableNightMode(boolean enable) {
        nightMode = enable;
    }

    public static boolean isEnableNightMode() {
        return nightMode;
    }

    /**
     * This and the next getter are fixed false here; PlugPDF's return the set preference.
     */
    public static boolean isIncludeUnAccentSearchResults() {
        return false;
    }

    public static boolean isEnableResetZoomAfterSearching() {
        return false;
    }
}
