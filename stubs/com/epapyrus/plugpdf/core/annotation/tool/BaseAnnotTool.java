// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.annotation.tool;

public class BaseAnnotTool {
    public enum AnnotToolType { HIGHLIGHT, TEXT_SELECT }
}
