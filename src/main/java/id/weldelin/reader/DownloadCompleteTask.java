/*
 * Posted to the main thread once the download stream is exhausted. It casts the download's event
 * listener to ReaderHolder and calls Reader.requestReadToken on that holder's reader.
 */
package id.weldelin.reader;

import java.util.Objects;

public final class DownloadCompleteTask implements Runnable {
    public final FileDownloader.ProgressHandler owner;

    @Override
    public final void run() {
        ReaderHolder holder = (ReaderHolder) this.owner.events;
        Objects.requireNonNull(holder.reader);
        Reader.requestReadToken(holder.reader);
    }

    public DownloadCompleteTask(FileDownloader.ProgressHandler progressHandler, long contentLength) {
        this.owner = progressHandler;
    }
}
