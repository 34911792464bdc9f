// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core;

import android.content.Context;

public class PlugPDF {
    private static boolean updateCheckEnabled = true;

    /** No licence key exists for the stand-in, so every key is refused. */
    public static void init(Context context, String key) throws PlugPDFException.InvalidLicense {
        // PlugPDF itself accepts a valid key.
        throw new PlugPDFException.InvalidLicense("The PlugPDF stand-in accepts no licence key");
    }

    public static void setUpdateCheckEnabled(boolean enabled) {
        updateCheckEnabled = enabled;
    }
}
