// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.viewer;

public class DocumentState {
    public enum OPEN { SUCCESS }
}
