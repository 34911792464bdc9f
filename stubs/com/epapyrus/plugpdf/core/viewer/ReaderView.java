// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.Register;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotToolEventListener;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotToolSelect;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;
import com.epapyrus.plugpdf.core.gesture.BaseGestureProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The reader view. It draws nothing special: touches are the renderer's, so a caller stands in
 * for one by calling the listener the app registered (public fields below) or highlight().
 */
public class ReaderView extends FrameLayout {
    private static final String TAG = "PlugPDF";
    private static final OkHttpClient HTTP = new OkHttpClient();

    public ReaderListener readerListener;
    public PageViewListener pageViewListener;
    public AnnotToolSelect.TextSelectListener textSelectListener;
    public AnnotEventListener annotEventListener;
    public AnnotToolEventListener annotToolListener;
    public BaseGestureProcessor.GestureType gestureType = BaseGestureProcessor.GestureType.VIEW;
    public BaseAnnotTool.AnnotToolType annotationTool;

    private final BasePlugPDFDisplay display = new BasePlugPDFDisplay(this);
    private PDFDocument document;
    private int pageIdx = 0;
    private BasePlugPDFDisplay.PageDisplayMode displayMode = BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL;
    private BasePlugPDFDisplay.FitType fitType = BasePlugPDFDisplay.FitType.WIDTH;

    public ReaderView(Context context) {
        super(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReaderListener(ReaderListener listener) {
        readerListener = listener;
    }

    public void setPageViewListener(PageViewListener listener) {
        pageViewListener = listener;
    }

    public void setTextSelectListener(AnnotToolSelect.TextSelectListener listener) {
        textSelectListener = listener;
    }

    public void setAnnotEventListener(AnnotEventListener listener) {
        annotEventListener = listener;
    }

    public void setAnnotToolListener(AnnotToolEventListener listener) {
        annotToolListener = listener;
    }

    /**
     * Downloads the PDF on a new thread into the cache dir and opens it; then, on the main thread,
     * clears the last search result and tells the listener onLoadFinish(SUCCESS) and onGoToPage(0, pageCount). Failures are logged.
     */
    public void openUrl(final String url) {
        final File cacheDir = getContext().getCacheDir();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = File.createTempFile("plugpdf", ".pdf", cacheDir);
                    Request request = new Request.Builder().url(url).build();
                    try (Response response = HTTP.newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(file)) {
                            in.transferTo(out);
                        }
                    }
                    final PDFDocument opened = new PDFDocument(file.getPath());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpened(opened);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Cannot open PDF from " + url, e);
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        }).start();
    }

    /** A search result belongs to the document it was found in: opening another one clears it. */
    private void onOpened(PDFDocument opened) {
        Register.setSearchInfo(null);
        document = opened;
        pageIdx = 0;
        invalidate();
        if (readerListener != null) {
            readerListener.onLoadFinish(DocumentState.OPEN.SUCCESS);
        }
        if (readerListener != null) {
            readerListener.onGoToPage(pageIdx, getPageCount());
        }
    }

    public PDFDocument getDocument() {
        return document;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    /** Goes to the page (clamped to the document) and tells the listener. */
    public void goToPage(int page) {
        if (document == null) {
            return;
        }
        pageIdx = Math.max(0, Math.min(page, getPageCount() - 1));
        invalidate();
        if (readerListener != null) {
            readerListener.onGoToPage(pageIdx, getPageCount());
        }
    }

    /**
     * Only stores the mode; PlugPDF's view lays its pages out again.
     */
    public void setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode) {
        displayMode = mode;
    }

    public BasePlugPDFDisplay.PageDisplayMode getPageDisplayMode() {
        return displayMode;
    }

    /**
     * Stored but never read; PlugPDF's view refits pages to it.
     */
    public void setFitType(BasePlugPDFDisplay.FitType type) {
        fitType = type;
    }

    public void changeGestureType(BaseGestureProcessor.GestureType type) {
        gestureType = type;
    }

    public void setAnnotationTool(BaseAnnotTool.AnnotToolType tool) {
        annotationTool = tool;
    }

    public void refreshLayout() {
        invalidate();
    }

    public void exportAnnotToXFDF(String path) throws IOException {
        if (document == null) {
            throw new IOException("No document is open");
        }
        document.exportAnnotToXFDF(path);
    }

    public BasePlugPDFDisplay getPlugPDFDisplay() {
        return display;
    }

    /**
     * Stands in for the renderer's highlight by touch: only in EDIT gesture with the HIGHLIGHT
     * tool, adds a highlight and tells the page view listener onAnnotationEdited(page, [it], 0).
     * Returns the new highlight, or null when not in highlight mode or no document is open.
     */
    public BaseAnnot highlight(int page, RectF rect) {
        if (document == null || gestureType != BaseGestureProcessor.GestureType.EDIT
                || annotationTool != BaseAnnotTool.AnnotToolType.HIGHLIGHT) {
            return null;
        }
        BaseAnnot annot = document.addHighlight(page, rect);
        invalidate();
        if (pageViewListener != null) {
            List<BaseAnnot> edited = new ArrayList<BaseAnnot>();
            edited.add(annot);
            pageViewListener.onAnnotationEdited(page, edited, 0);
        }
        return annot;
    }
}
