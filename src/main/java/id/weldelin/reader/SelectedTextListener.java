/*
 * Handles finished text selections from the reader view. A non-blank selection opens a
 * SelectionDialog that shares the reader's TTS engine, ends select mode and returns gestures to
 * viewing.
 */
package id.weldelin.reader;

import android.graphics.RectF;

import com.epapyrus.plugpdf.core.annotation.tool.AnnotToolSelect;
import com.epapyrus.plugpdf.core.gesture.BaseGestureProcessor;

import java.util.List;

public final class SelectedTextListener implements AnnotToolSelect.TextSelectListener {

  public final Reader reader;

  public SelectedTextListener(Reader reader) {
    this.reader = reader;
  }

  @Override
  public boolean onSelectedText(List<RectF> rectList, String selectedText) {
    // Whitespace-only selections keep select mode active. Returning false in either case leaves
    // PlugPDF's own handling in place.
    if(selectedText.trim().length() > 0){
      new SelectionDialog(reader.context, selectedText, new SelectionDialogCallback(this), reader.tts).create().show();

      reader.selectingText = false;
      reader.readerView.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
    }
    return false;
  }
}
