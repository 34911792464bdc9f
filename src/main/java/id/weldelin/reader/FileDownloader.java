/*
 * Downloads a file with its own OkHttp client as soon as the object is constructed, reporting
 * progress to an optional progress bar and percentage text. A network interceptor adds the
 * application's current headers to the request. It also wraps the response body in
 * ProgressResponseBody, whose ProgressSource posts progress and completion tasks to the main
 * thread through the shared ApiClient. ProgressHandler ties this downloader to the event listener
 * that DownloadCompleteTask later reads, and DownloadCallback handles the enqueued call's
 * response.
 */
package id.weldelin.reader;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import app.webui.DownloadCallback;

public final class FileDownloader {

    // declare properties
    public File file;
    public OkHttpClient httpClient;
    public ApiClient apiClient;
    public Context context;
    public ProgressBar progressBar;
    public TextView statusText;
    public ProgressHandler progressListener;

    /**
     * These are marker interfaces. ProgressSource casts the listener to ProgressHandler, and
     * DownloadCompleteTask casts the events to ReaderHolder.
     */
    public interface ProgressListener {}

    public interface DownloadEvents {}

    public FileDownloader(Context context, String reqURL, TextView statusText, ProgressBar progressBar, File saveTo, DownloadEvents eventListener) {

        // init the file download location
        this.context = context;
        this.file = saveTo;

        // init the API client
        Objects.requireNonNull((BaseApplication) this.context.getApplicationContext());
        // The shared ApiClient supplies runOnMainThread for progress updates. The cast above
        // throws unless the application object is a BaseApplication, whose headers the interceptor
        // reads.
        this.apiClient = ApiClient.getInstance(this.context);

        // init progress bar
        if (progressBar != null) {
            // When the progress bar or status text is not given, its field stays null.
            // DownloadProgressTask checks both before updating them.
            this.progressBar = progressBar;
            this.progressBar.setIndeterminate(false);
            this.progressBar.setMax(100);
        }

        // init status text
        if (statusText != null) {
            this.statusText = statusText;
            this.statusText.setText("0%");
        }

        // This must be set before the response arrives, because the interceptor reads this field
        // at that time.
        this.progressListener = new ProgressHandler(this, eventListener);

        // initialize new request and set headers
        this.httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        // add headers based on BaseApplication
                        Request originalRequest = chain.request();
                        // The headers are read on each request, so changes to the application's
                        // map apply to later downloads.
                        HashMap<String, String> headers = ((BaseApplication) apiClient.context.getApplicationContext()).headers;
                        Request.Builder builder = originalRequest.newBuilder();
                        for (String key : headers.keySet()) {
                            builder.addHeader(key, headers.get(key));
                        }
                        Response originalResponse = chain.proceed(builder.build());
                        // Swapping in the counting body means every read of the download stream
                        // reports progress, whoever consumes it.
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                .build();
                    }
                })
                .build();

        // actually send the request
        Request downloadRequest = new Request.Builder().url(reqURL).build();
        Log.d("[BOOKAPP]", "URL: " + reqURL);
        Log.d("[BOOKAPP]", "RUN REQUEST DOWNLOAD");
        this.httpClient.newCall(downloadRequest).enqueue(new DownloadCallback(this));
    }

    // passes download progress of this downloader to its event listener
    public static final class ProgressHandler implements ProgressListener {
        public final FileDownloader downloader;
        public final DownloadEvents events;

        public ProgressHandler(FileDownloader downloader, DownloadEvents events) {
            this.downloader = downloader;
            this.events = events;
        }
    }

    public static final class ProgressResponseBody extends ResponseBody {

        public final ResponseBody upstream;
        public final ProgressListener listener;
        public BufferedSource source;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            upstream = responseBody;
            listener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return upstream.contentType();
        }

        @Override
        public long contentLength() {
            return upstream.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The source is built once and cached, so every read goes through the same
            // ProgressSource and its running byte total keeps growing.
            if (source == null) {
                source = Okio.buffer(new ProgressSource(this, upstream.source()));
            }
            return source;
        }
    }
}
