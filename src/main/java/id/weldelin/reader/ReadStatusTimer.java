/*
 * Runs for one minute. If the reader is still marked active when it finishes, it posts the reading
 * status to the server and restarts the reader's idle timer once the reply arrives.
 */
package id.weldelin.reader;

import android.os.CountDownTimer;

import okhttp3.FormBody;

import org.json.JSONObject;

public final class ReadStatusTimer extends CountDownTimer {
    public final Reader reader;

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    public ReadStatusTimer(Reader reader) {
        // The timer lasts 60000 ms with a 1000 ms interval. onTick does nothing, so only the
        // finish matters.
        super(60000, 1000);
        this.reader = reader;
    }

    @Override
    public final void onFinish() {

        // if user is reading actively
        if (reader.navigated == 1) {

            // form body
            FormBody formBody = new FormBody.Builder()
                    .add("id_baca", reader.readId)
                    .add("status", String.valueOf(this.reader.navigated)).build();

            // send post request to update user reading status and wait for response
            reader.api.sendPost(reader.httpClient, reader.getString(R.string.update_read_status), formBody, new ApiClient.ApiCallback() {

                @Override
                public final void onSuccess(JSONObject response) {

                    // Failed calls also land in onSuccess as code 401, so the timer restarts
                    // whether or not the status was stored.
                    try {
                        // restart the idle timer
                        reader.idleTimer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onError(JSONObject error) {
                }
            });
        }
    }
}
