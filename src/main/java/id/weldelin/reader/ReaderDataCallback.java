/*
 * Receives the content details for the reader. On code 200 it stores them, fills the six citation
 * strings, builds the citation menu, sets the roman page count and starts the read request. Any
 * other code closes the reader with a toast, and a code-500 reply forces a logout.
 */
package id.weldelin.reader;

import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * Callback that loads the content data into the reader.
 */
public final class ReaderDataCallback implements ApiClient.ApiCallback {
    public final Reader reader;

    @Override
    public final void onSuccess(JSONObject response) {

        try {

            // check response code
            if (response.getInt("code") == 200) {
                // set intent data
                reader.intentData = response.getJSONObject("data");
                reader.readMode = true;

                // get citation
                reader.apaStyle = reader.intentData.getString("apa_style");
                // All six style keys must be present. A missing one throws before the menu is
                // built or reading is requested, and the exception is only printed.
                reader.chicagoStyle = reader.intentData.getString("chicago_style");
                reader.harvardStyle = reader.intentData.getString("harvard_style");
                reader.ieeeStyle = reader.intentData.getString("ieee_style");
                reader.mlaStyle = reader.intentData.getString("mla_style");
                reader.turabianStyle = reader.intentData.getString("turabian_style");

                // setup citation menu
                reader.setupCitationMenu();

                // check if this file has roman
                reader.romanPage = reader.intentData.getInt("halaman_romawi");

                // request reading
                reader.requestRead();
            } else {
                // show a toast
                Toast.makeText(reader.context, reader.getString(R.string.content_unavailable), Toast.LENGTH_SHORT).show();

                // finish the current activity
                reader.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(JSONObject error) {
        // A code-500 reply is treated as an invalid session, so a local FORCE_LOGOUT broadcast
        // goes out before this screen closes.
        Intent intent = new Intent("FORCE_LOGOUT");
        LocalBroadcastManager.getInstance(reader.context).sendBroadcast(intent);
        reader.finish();
    }

    public ReaderDataCallback(Reader reader) {
        this.reader = reader;
    }
}
