/*
 * Implements SelectionDialog.Callback, holding the SelectedTextListener whose selection opened the
 * dialog.
 */
package id.weldelin.reader;

public final class SelectionDialogCallback implements SelectionDialog.Callback {

  public final SelectedTextListener listener;

  public SelectionDialogCallback(SelectedTextListener listener) {
    this.listener = listener;
  }
}
