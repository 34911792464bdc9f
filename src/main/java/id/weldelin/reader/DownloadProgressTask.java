/*
 * Updates the optional progress bar and percentage text with the download progress, running on the
 * main thread.
 */
package id.weldelin.reader;

public final class DownloadProgressTask implements Runnable {
    public final FileDownloader.ProgressHandler owner;
    public final long totalBytesRead;
    public final long contentLength;

    @Override
    public final void run() {
        // Multiplying before dividing keeps precision in long arithmetic: 512000 of 2048000 bytes
        // gives 25. ProgressSource posts this task only when the content length is known.
        int percent = (int) ((totalBytesRead * 100) / contentLength);
        if (owner.downloader.progressBar != null) {
            owner.downloader.progressBar.setProgress(percent);
        }
        if (owner.downloader.statusText != null) {
            owner.downloader.statusText.setText(Integer.toString(percent) + "%");
        }
    }

    public DownloadProgressTask(FileDownloader.ProgressHandler progressHandler, long totalBytesRead, long contentLength) {
        this.owner = progressHandler;
        this.totalBytesRead = totalBytesRead;
        this.contentLength = contentLength;
    }
}
