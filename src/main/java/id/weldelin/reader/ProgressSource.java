/*
 * Counts bytes as the download body is read. After each chunk it posts a progress update to the
 * main thread, and once the stream reports its end it posts a completion task.
 */
package id.weldelin.reader;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public final class ProgressSource extends ForwardingSource {
    public final FileDownloader.ProgressResponseBody responseBody;
    public long totalRead = 0L;

    @Override
    public final long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // End of stream returns -1, which must not lower the running total.
        totalRead += bytesRead != -1 ? bytesRead : 0;
        FileDownloader.ProgressListener listener = this.responseBody.listener;
        if (listener != null) {
            long contentLength = this.responseBody.upstream.contentLength();
            FileDownloader.ProgressHandler handler = (FileDownloader.ProgressHandler) listener;
            // Completion is posted even when the length is unknown. Progress needs a known length,
            // since -1 means unknown, to compute a percentage.
            if (bytesRead == -1) {
                // download finished
                handler.downloader.apiClient.runOnMainThread(new DownloadCompleteTask(handler, contentLength));
            } else if (contentLength != -1) {
                handler.downloader.apiClient.runOnMainThread(new DownloadProgressTask(handler, totalRead, contentLength));
            }
        }
        return bytesRead;
    }

    public ProgressSource(FileDownloader.ProgressResponseBody progressResponseBody, Source source) {
        super(source);
        this.responseBody = progressResponseBody;
    }
}
