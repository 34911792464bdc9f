// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core;

/** Holds the last search result. */
public class Register {
    private static volatile SearchInfo searchInfo;

    public static SearchInfo getSearchInfo() {
        return searchInfo;
    }

    public static void setSearchInfo(SearchInfo info) {
        searchInfo = info;
    }
}
