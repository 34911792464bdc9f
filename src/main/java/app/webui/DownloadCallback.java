package app.webui;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import id.weldelin.reader.FileDownloader;

/**
 * OkHttp callback that saves a successful response body into the owner's file.
 */
public final class DownloadCallback implements Callback {
    public final FileDownloader owner;

    public DownloadCallback(FileDownloader owner) {
        this.owner = owner;
    }
    @Override
    public final void onFailure(Call call, IOException e) {
        // On failure the error is only logged; no partial file is written here.
        Log.d("[WELDELIN]", "ON DOWNLOAD FAILURE " + e.getMessage());
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        Log.d("[WELDELIN]", "DOWNLOAD UTILS RESPONSE");

        // The check is on the status code, so any reason phrase (none over HTTP/2) is accepted.
        if (response.code() == 200) {
            Log.d("[WELDELIN]", "CODE OK");
            BufferedSource source = response.body().source();
            // Write the whole response body into the owner's file
            BufferedSink sink = Okio.buffer(Okio.sink(owner.file));
            // The whole body is streamed to the file, then flushed; the file and the response are
            // closed even when the transfer fails.
            try {
                sink.writeAll(source);
                sink.flush();
            } finally {
                response.close();
                sink.close();
            }

        }else {
            Log.d("[WELDELIN]", response.message());
            response.close();
        }

    }
}
