package id.weldelin.reader;

/**
 * Holds the reader and the selected text so the dialog and callbacks can reach them.
 */
public final class ReaderCopyListener implements CopyTextDialog.CopyTextListener {

    // the reader and the selected text
    public final Reader reader;
    public final String text;

    // constructor
    public ReaderCopyListener(Reader reader, String text) {
        super();
        this.reader = reader;
        this.text = text;
    }
}
