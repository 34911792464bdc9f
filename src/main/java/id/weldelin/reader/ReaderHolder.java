package id.weldelin.reader;

/**
 * The download events of an annotation download: they lead back to the reader.
 */
public final class ReaderHolder implements FileDownloader.DownloadEvents {
    /**
     * The reader is fixed at construction and never replaced.
     */
    public final Reader reader;

    public ReaderHolder(Reader reader) {
        this.reader = reader;
    }
}
