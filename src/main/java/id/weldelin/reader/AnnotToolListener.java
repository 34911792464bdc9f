/*
 * Implements the annotation-tool callbacks the reader view needs. Every touch event is ignored,
 * and every request to show a note's contents box returns false, so the tool adds no behaviour of
 * its own.
 */
package id.weldelin.reader;

import com.epapyrus.plugpdf.core.annotation.AnnotNote;
import com.epapyrus.plugpdf.core.annotation.AnnotToolEventListener;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;

public final class AnnotToolListener implements AnnotToolEventListener {

  @Override
  public void onTouchBegin(int pageIdx, int touchType, BaseAnnotTool pdfAnnotTool) {
  }

  @Override
  public void onTouchMove(int pageIdx, int touchType, BaseAnnotTool pdfAnnotTool) {

  }

  @Override
  public void onTouchEnd(int pageIdx, int touchType, BaseAnnotTool pdfAnnotTool) {
  }

  @Override
  public boolean onShowContentsBox(AnnotNote annotNote) {
    return false;
  }
}
