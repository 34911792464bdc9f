/*
 * Sets the Reader's text-to-speech language once the engine reports success. The default is
 * Indonesian, switched to English when reader.language is exactly "en-us". On failure no language
 * is set.
 */
package app.webui;

import android.speech.tts.TextToSpeech;

import id.weldelin.reader.Reader;

import java.util.Locale;

public final class ReaderTtsInitListener implements TextToSpeech.OnInitListener {
    public final Reader reader;

    public ReaderTtsInitListener(Reader reader) {
        this.reader = reader;
    }

    @Override
    public final void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            reader.tts.setLanguage(new Locale("in", "ID"));
            if (reader.language.equals("en-us")) {
                reader.tts.setLanguage(Locale.ENGLISH);
            }
        }
    }
}
