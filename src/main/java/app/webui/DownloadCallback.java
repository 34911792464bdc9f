package app.webui;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import streams.ByteSink;
import streams.ByteSource;
import streams.Streams;

import app.update.Utils;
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
    public final void onResponse(Call call, Response response) throws FileNotFoundException {
        Log.d("[WELDELIN]", "DOWNLOAD UTILS RESPONSE");

        // The check is on the status message text, not the code, so a server that sends a 200 with
        // another reason phrase is treated as a failure.
        if (response.message().equals("OK")) {
            Log.d("[WELDELIN]", "CODE OK");
            ByteSource source = response.body().source();
            Logger logger = Streams.logger;
            // Write the whole response body into the owner's file
            ByteSink sink = (ByteSink) Utils.buffer(Utils.sink(owner.file));
            // The whole body is streamed to the file, then flushed before closing.
            sink.writeAll(source);
            sink.flush();
            sink.close();

        }else {
            Log.d("[WELDELIN]", response.message());
        }

    }
}
