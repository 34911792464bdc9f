package id.weldelin.reader;

import android.os.CountDownTimer;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Thirty-minute session limit; when it ends the reader is marked inactive and closed.
 */
public final class SessionTimeoutTimer extends CountDownTimer {
    // reference to the reader
    public final Reader reader;

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    // constructor
    public SessionTimeoutTimer(Reader reader) {
        // total session time is 30 minutes (30 x 60 x 1000 = 1800000 ms) with tick every second
        super(1800000, 1000);
        this.reader = reader;
    }

    @Override
    public final void onFinish() {

        // set status inactive
        this.reader.navigated = 0;

        // stop timer
        this.reader.idleTimer.cancel();

        // form body
        FormBody formBody = new FormBody.Builder()
                .add("id_baca", this.reader.readId)
                .add("status", String.valueOf(this.reader.navigated)).build();

        // send post request to update user reading status and wait for response
        this.reader.api.sendPost(this.reader.httpClient, this.reader.getString(R.string.update_read_status), formBody, new ApiClient.ApiCallback() {

            @Override
            public final void onSuccess(JSONObject response) {

                // send broadcast first
                reader.sendCloseBroadcast();

                // finish the current activity
                reader.finish();
            }

            @Override
            public final void onError(JSONObject error) {
                // the session has ended even if the status was not recorded
                reader.sendCloseBroadcast();
                reader.finish();
            }
        });
    }
}
