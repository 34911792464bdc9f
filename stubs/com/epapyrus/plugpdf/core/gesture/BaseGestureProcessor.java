// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.gesture;

public class BaseGestureProcessor {
    public enum GestureType { VIEW, EDIT }
}
