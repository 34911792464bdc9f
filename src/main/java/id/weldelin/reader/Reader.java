/*
 * Runs one protected PDF reading session. The activity reads either JSON intent data or a
 * deep-link id, then asks the server for access through checkLoan or requestRead. If needed it
 * downloads a saved XFDF annotation file before handing off to RequestTokenCallback for a read
 * token. On the PlugPDF view's first load and first page event it sets up the slider and highlight
 * style, restores the saved or requested page and search, imports annotations, and in read mode
 * starts two timers. The options menu drives search, night mode, highlighting, text selection and
 * citation copying. Closing exports annotations and broadcasts the final page over
 * LocalBroadcastManager.
 */
package id.weldelin.reader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PlugPDFException;
import com.epapyrus.plugpdf.core.PropertyManager;
import com.epapyrus.plugpdf.core.Register;
import com.epapyrus.plugpdf.core.SearchInfo;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotSetting;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;
import com.epapyrus.plugpdf.core.gesture.BaseGestureProcessor;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.PageViewListener;
import com.epapyrus.plugpdf.core.viewer.ReaderListener;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.webui.AnnotationMenuDialog;
import app.webui.ProgressDialog;
import app.webui.ReaderTtsInitListener;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is handed to helper classes such as SelectedTextListener, which read and write
 * these public fields directly, so renaming or retyping a field reaches beyond this class.
 */
public class Reader extends AppCompatActivity {

  public ApiClient api;
  /**
   * Lets anonymous listeners and callbacks refer to the activity without writing Reader.this.
   */
  public Reader context = this;
  public FrameLayout frameLayout;
  public View progressView, warningView;
  public TextView progressText, warningText, pageNumberView;
  public ProgressBar progressBar;
  public CircularProgressIndicator progressCircular;
  public ReaderView readerView;
  public OkHttpClient httpClient;
  public JSONObject intentData;

  public AlertDialog findingDialog, citationDialog;
  public Thread searchThread;
  public MenuItem searchWordItem, readingModeItem;
  public SearchInfo searchInfo;
  public SessionTimeoutTimer timer;
  public ReadStatusTimer idleTimer;

  public File annotationFile;

  public EditText searchView;
  public LinearLayout footer;
  public SeekBar pageSlider;

  public String ieeeStyle, harvardStyle, apaStyle, mlaStyle, turabianStyle, chicagoStyle;
  public String contentId, readId, language, annotationName, annotationFileUrl, keyword = "";

  /**
   * loaded turns true on the first onLoadFinish and gates menu actions and annotation export.
   * readMode comes from the intent, or is forced on for deep links. firstLoad stays true until the
   * first onGoToPage.
   */
  public boolean loaded = false, readMode = false, firstLoad = true;
  /**
   * selectingText and highlighting mark which EDIT-mode tool is active. onAnnotationEdited or
   * SelectedTextListener clears them.
   */
  public boolean selectingText = false, highlighting = false, nightMode = false;
  public boolean hasAnnotations = false;

  /**
   * pageIndex is the page saved on the server, and pageGoto is the page requested by the intent,
   * where 0 means none. pageCount caches the document's page count for the slider label.
   */
  public int pageIndex = 0, romanPage, pageGoto = 0, pageCount, navigated = 0;

  /**
   * Page of the last current-page search (direction 0), used to skip repeating that search on the
   * same page.
   */
  public int lastSearchPage = 0;

  public TextToSpeech tts;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE makes Android block screenshots of this window and keep it off non-secure
    // displays.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.activity_reader);

    api = ApiClient.getInstance(context);

    HashMap<String, String> headers = ((BaseApplication)getApplication()).headers;
    // Every request on this client passes through a HeaderInterceptor built from the application's
    // header map, with 120-second connect, write and read timeouts.
    httpClient = new OkHttpClient.Builder()
      .addInterceptor(new ApiClient.HeaderInterceptor(headers))
      .connectTimeout(120, TimeUnit.SECONDS)
      .writeTimeout(120, TimeUnit.SECONDS)
      .readTimeout(120, TimeUnit.SECONDS)
      .build();

    searchView = findViewById(R.id.searchView);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    // The order matters. PlugPDF must be initialised with the license token before the reader view
    // is used. bindViews must run before setupReaderListeners, which dereferences readerView.
    // parseIntent must run before the branch below because it sets readMode and contentId.
    try {
      PlugPDF.init(context, getString(R.string.reader_token));
      PlugPDF.setUpdateCheckEnabled(false);
      bindViews();
      parseIntent();
      setupReaderListeners();

      // Read mode posts to request_baca, which also returns the read id. Otherwise check_pinjam is
      // used. Both lead to the same download-or-token step.
      if(readMode)
        requestRead();
      else
        checkLoan();

    } catch (PlugPDFException.InvalidLicense e) {
      // An invalid license closes the activity with its own message. Any other setup failure falls
      // to the generic handler below and also closes it.
      e.printStackTrace();
      Toast.makeText(context, getString(R.string.reader_init_failed), Toast.LENGTH_SHORT).show();
      finish();
    } catch (Exception e){
      e.printStackTrace();
      Toast.makeText(context, "GOT ERRORS", Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.reader_menu, menu);

    // The first call only caches the items. Later calls, triggered by invalidateOptionsMenu,
    // adjust visibility and the night-mode icon.
    if (searchWordItem == null) {
      searchWordItem = menu.findItem(R.id.searchWord);
      readingModeItem = menu.findItem(R.id.readingMode);

    } else {
      // While the search field is open, reading mode and more tools are hidden. Otherwise they are
      // shown, with a moon icon in day mode and a sun icon in night mode.
      if (searchView.getVisibility() == View.VISIBLE) {
        menu.findItem(R.id.readingMode).setVisible(false);
        menu.findItem(R.id.moreTools).setVisible(false);
      } else {
        menu.findItem(R.id.readingMode).setVisible(true);
        menu.findItem(R.id.moreTools).setVisible(true);
        menu.findItem(R.id.readingMode).setIcon(!nightMode ? ContextCompat.getDrawable(context, R.drawable.ic_moon) : ContextCompat.getDrawable(context, R.drawable.ic_sun));
      }
    }
    return true;
  }

  public final void parseIntent(){
    try{
      // With no data URI, the activity was started with a JSON string extra named "data" that
      // carries every book detail.
      if(getIntent().getData() == null){
        intentData = new JSONObject(getIntent().getStringExtra("data"));

        contentId = intentData.getString("id");
        romanPage = intentData.getInt("halaman_romawi");

        // The keyword is read only when page_goto is present, so the field stays "" otherwise.
        if(intentData.has("page_goto")) {
          pageGoto = intentData.getInt("page_goto");
          keyword = intentData.getString("keyword");
        }

        apaStyle = intentData.getString("apa_style");
        chicagoStyle = intentData.getString("chicago_style");
        harvardStyle = intentData.getString("harvard_style");
        ieeeStyle = intentData.getString("ieee_style");
        mlaStyle = intentData.getString("mla_style");
        turabianStyle = intentData.getString("turabian_style");
        readMode = intentData.getBoolean("read_mode");

        // The citation dialog is built only if every key above parsed. A JSONException skips it
        // and is merely printed, leaving the later fields unset.
        setupCitationMenu();

      } else {
        // A deep link carries only the content id, so read mode is forced and the rest of the
        // details come from the detail_konten reply handled by ReaderDataCallback.
        contentId = getIntent().getData().getQueryParameter("id");
        readMode = true;

        FormBody body = new FormBody.Builder()
          .add("id_konten", contentId)
          .build();

        api.sendPost(httpClient, getString(R.string.detail_konten), body, new ReaderDataCallback(this));
      }

    }catch (Exception e){
      e.printStackTrace();
    }

  }

  /**
   * Sends CLOSE_BOOK with the read id, content id and current page. If the document loaded and any
   * page has an annotation, it first exports all annotations to XFDF and sends SAVE_ANNOTATION.
   */
  public final void sendCloseBroadcast(){
    Intent intent = new Intent("CLOSE_BOOK");
    intent.putExtra("id_baca", readId);
    intent.putExtra("id_konten", contentId);

    hasAnnotations = false;
    // If the document never loaded, the reported page is "0".
    String pageIndex = "0";

    if(loaded) {
      pageIndex = String.valueOf(readerView.getPageIdx());

      // Stops at the first page with any annotation. One is enough to require an export.
      for (int i = 0; i < readerView.getPageCount(); i++) {
        if (readerView.getDocument().getAnnotCount(i) > 0) {
          hasAnnotations = true;
          break;
        }
      }

      try{

        if(hasAnnotations){
          // The file name joins the UID header, the content id and ".xfdf". For example, UID "7"
          // and content "42" give "742.xfdf".
          String annotationFilename = ((BaseApplication) getApplication()).headers.get("UID") + contentId + ".xfdf";

          File file = new File(context.getFilesDir(), "/" + annotationFilename);

          // Any earlier export is removed before writing the new one.
          if(file.exists())
            file.delete();

          readerView.exportAnnotToXFDF(file.getPath());

          // SAVE_ANNOTATION goes out before CLOSE_BOOK. If the export fails, the error is only
          // logged and CLOSE_BOOK is still sent.
          Intent intentAnnotation = new Intent("SAVE_ANNOTATION");
          intentAnnotation.putExtra("filename", annotationFilename);
          intentAnnotation.putExtra("id_konten", contentId);

          LocalBroadcastManager.getInstance(context).sendBroadcast(intentAnnotation);
        }
      }catch (Exception e){
        e.printStackTrace();
        Log.e("[APP]", "ANNOTATION FILENAME FAILED");
      }
    }

    intent.putExtra("page_index", pageIndex);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Asks check_pinjam whether the content may be opened without read mode. On success it sets
   * language, saved page and annotation details, then either downloads annotations or requests a
   * read token.
   */
  public final void checkLoan(){
    FormBody body = new FormBody.Builder()
      .add("id_konten", contentId)
      .build();

    api.sendPost(httpClient, getString(R.string.check_pinjam), body, new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(JSONObject result) {
        try{
          if(result.getInt("code") == 200){

            // getInt throws JSONException when a key is missing or not numeric, so these unused
            // reads still send an incomplete response to the catch branch.
            result.getInt("copyTextInfo");
            result.getInt("copyDaftarPustaka");
            result.getInt("bacakan");
            language = result.getString("bahasa");
            pageIndex = result.getInt("page_index");
            annotationName = result.getString("nama_anotasi");
            annotationFileUrl = result.getString("file_anotasi");
            // The server uses annotation name "0" to mean no saved annotations.
            hasAnnotations = !annotationName.equals("0");

            if(hasAnnotations){

              // A stale local copy is deleted so the downloader writes a fresh file at the same
              // path.
              annotationFile = new File(context.getFilesDir(), "/" + annotationName);

              if(annotationFile.exists())
                annotationFile.delete();

              downloadAnnotation(Reader.this);
            }else
              requestReadToken(Reader.this);

          }else{
            // A non-200 code replaces the progress view with the server's message and leaves the
            // activity open.
            progressView.setVisibility(View.GONE);
            warningView.setVisibility(View.VISIBLE);
            warningText.setText(result.getString("msg"));
          }

        }catch (JSONException e){
          e.printStackTrace();
          Toast.makeText(context, getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
          finish();
        }
      }

      @Override
      public void onError(JSONObject error) {
        // A transport error is treated as a lost session: FORCE_LOGOUT is broadcast and the reader
        // closes.
        Intent intent = new Intent("FORCE_LOGOUT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        finish();
      }
    });
  }

  /**
   * Wires the PlugPDF callbacks. Load and first-page events finish start-up, annotation edits end
   * tool modes, text selection goes to SelectedTextListener, and annotation long presses open the
   * annotation menu in read mode.
   */
  public final void setupReaderListeners(){

    readerView.setReaderListener(new ReaderListener() {
      @Override
      public void onLoadFinish(DocumentState.OPEN open) {
        // This setup runs on every load event until firstLoad is cleared, which happens in
        // onGoToPage, not here.
        if(firstLoad == true){
          loaded = true;
          tts = new TextToSpeech(context, new ReaderTtsInitListener(Reader.this));

          // Highlights are drawn with width 1 in the app's highlight colour.
          AnnotSetting.instance().setLineWidth(1, BaseAnnotTool.AnnotToolType.HIGHLIGHT);
          AnnotSetting.instance().setLineColor(ContextCompat.getColor(context, R.color.highlight), BaseAnnotTool.AnnotToolType.HIGHLIGHT);

          pageCount = readerView.getPageCount();
          // The slider's maximum is the page count, and its progress is passed to goToPage
          // unchanged when the drag ends.
          pageSlider.setMax(readerView.getPageCount());
          pageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              pageNumberView.setText(String.valueOf(progress) + "/" + String.valueOf(pageCount));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
              readerView.goToPage(seekBar.getProgress());
            }
          });

          footer.setVisibility(View.VISIBLE);

          // The timers exist only in read mode. onDestroy cancels them.
          if(readMode){
            idleTimer = new ReadStatusTimer(context);
            timer = new SessionTimeoutTimer(context);
            idleTimer.start();
            timer.start();
          }
        }
      }

      @Override
      public void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int page) {
        readerView.setPageDisplayMode(mode);
        readerView.goToPage(page);
      }

      @Override
      public void onLongPress(MotionEvent event) {}

      @Override
      public void onChangeZoom(double zoomLevel) {

      }

      @Override
      public void onSingleTapUp(MotionEvent event) {

      }

      @Override
      public void onDoubleTapUp(MotionEvent event) {}

      @Override
      public void onScroll(int l, int t) {}

      @Override
      public void onGoToPage(int currentPage, int totalPage) {
        // Marks that at least one page event has arrived.
        navigated = 1;
        pageNumberView.setText(String.valueOf(currentPage) + "/" + String.valueOf(totalPage));
        pageSlider.setProgress(currentPage);

        // The first page event restores position once. A requested page (pageGoto) wins over the
        // saved one. For example, pageIndex 12 with pageGoto 0 opens page 12, while pageGoto 5
        // opens page 5 and searches the keyword there.
        if(firstLoad == true){
          firstLoad = false;

          if(pageIndex != 0 && pageGoto == 0)
            readerView.goToPage(pageIndex);

          else {
            if(pageGoto != 0) {
              readerView.goToPage(pageGoto);

              search(keyword, 0);
            }
          }

          // The XFDF file downloaded before loading is imported only if it exists. Import errors
          // are logged and the document stays open.
          if(hasAnnotations){
            try{
              if(annotationFile != null){
                if(annotationFile.exists())
                  readerView.getDocument().importAnnotFromXFDF(annotationFile.getPath());
              }

            }catch (Exception e){
              Log.e("[APP]", "ANNOTATION FILE ERROR");
              e.printStackTrace();
            }
          }

        }
      }

      @Override
      public void onSearchFinish(boolean result) {

      }
    });

    readerView.setPageViewListener(new PageViewListener() {
      @Override
      public void cachePageBitmap(int pageIdx, Bitmap bitmap) {}

      @Override
      public void onAnnotationEdited(int pageIdx, List<BaseAnnot> list, int state) {
        // State 0 ends the current edit: the first active mode flag is cleared and gestures return
        // to plain viewing.
        if(state == 0){
          if (selectingText == true)
            selectingText = false;

          else if (highlighting == true)
            highlighting = false;

          readerView.changeGestureType(BaseGestureProcessor.GestureType.VIEW);

        }
      }

      @Override
      public void onAnnotationList(int pageIdx, List<BaseAnnot> list) {}

      @Override
      public void onFieldList(int pageIdx, List<BaseField> list) {}

      @Override
      public void onPageLoadFinish(int pageIdx) {}
    });

    readerView.setTextSelectListener(new SelectedTextListener(this));

    readerView.setAnnotEventListener(new AnnotEventListener() {
      @Override
      public boolean onTapUp(BaseAnnot baseAnnot) {
        return false;
      }

      @Override
      public boolean onLongPressDown(BaseAnnot baseAnnot) {
        // The annotation menu opens only in read mode. Returning false leaves the event to
        // PlugPDF's default handling.
        if(readMode)
          new AnnotationMenuDialog(context, readerView, baseAnnot).create().show();

        return false;
      }

      @Override
      public boolean onDoEditMenu(BaseAnnot baseAnnot, int x, int y) {
        return false;
      }
    });

    readerView.setAnnotToolListener(new AnnotToolListener());
  }

  /**
   * Posts request_baca to open a read session. On success it keeps the read id and saved state,
   * then downloads annotations or requests a read token like checkLoan.
   */
  public final void requestRead(){
    // A deep link reads once detail_konten has answered: ReaderDataCallback asks then.
    if(intentData == null)
      return;

    FormBody body = new FormBody.Builder()
      .add("id_konten", contentId)
      .build();

    api.sendPost(httpClient, getString(R.string.request_baca), body, new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(JSONObject result) {
        try{
          if(result.getInt("code") == 200) {
            // readId is kept so CLOSE_BOOK can name this read session.
            readId = result.getString("id_baca");

            result.getInt("copyTextInfo");
            result.getInt("copyDaftarPustaka");
            result.getInt("bacakan");
            language = result.getString("bahasa");
            pageIndex = result.getInt("page_index");
            annotationName = result.getString("nama_anotasi");
            annotationFileUrl = result.getString("file_anotasi");
            hasAnnotations = !annotationName.equals("0");

            if (hasAnnotations) {
              Log.d("[APP]", "IS ANNOTATED");
              Log.d("[APP]", annotationName);
              annotationFile = new File(context.getFilesDir(), "/" + annotationName);

              if (annotationFile.exists())
                annotationFile.delete();

              downloadAnnotation(Reader.this);
            } else
              requestReadToken(Reader.this);

          }else{
            progressView.setVisibility(View.GONE);
            warningView.setVisibility(View.VISIBLE);
            warningText.setText(result.getString("msg"));
          }

        }catch (JSONException e){
          e.printStackTrace();
          Toast.makeText(context, getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
          // Unlike checkLoan, a malformed response here also broadcasts CLOSE_BOOK before closing.
          sendCloseBroadcast();
          finish();
        }
      }

      @Override
      public void onError(JSONObject error) {
        Intent intent = new Intent("FORCE_LOGOUT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        finish();
      }
    });
  }

  /**
   * Back first closes an open search field and rebuilds the menu. Otherwise it closes the reader,
   * sending CLOSE_BOOK only in read mode.
   */
  @Override
  public final void onBackPressed() {

    if(searchView.getVisibility() == View.GONE){
      if(readMode)
        sendCloseBroadcast();

      finish();
    }
    else {
      searchView.setVisibility(View.GONE);
      invalidateOptionsMenu();
    }
  }

  @Override
  public final void onDestroy() {

    // Both timers are created together in onLoadFinish, so checking timer also covers idleTimer.
    if(timer != null){
      timer.cancel();
      idleTimer.cancel();
    }

    if(tts != null){
      tts.stop();
      tts.shutdown();
    }

    super.onDestroy();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {

    // Menu actions are ignored until the document has loaded, though the selection is still
    // reported as handled.
    if(loaded){
      switch (item.getItemId()) {
        case android.R.id.home:
          // Unlike back, the home button sends CLOSE_BOOK whether or not read mode is on.
          if(searchView.getVisibility() == View.VISIBLE){
            searchView.setVisibility(View.GONE);

          } else {
            sendCloseBroadcast();
            finish();
          }
          break;
        case R.id.searchWord:
          // The first tap opens the search field. Later taps search forward from the last hit
          // (direction 1).
          if (searchView.getVisibility() == View.GONE) {
            searchView.setVisibility(View.VISIBLE);
            searchView.requestFocus();

          } else {
            String keyword = searchView.getText().toString();
            search(keyword, 1);
          }

          break;
        case R.id.citationMenu:
          // A key missing from the intent data skipped the setup in parseIntent.
          if(citationDialog == null)
            setupCitationMenu();
          citationDialog.show();
          break;
        case R.id.readingMode :
          if(nightMode == false) {
            // Night mode is a global PlugPDF property, so refreshLayout is needed to redraw the
            // pages with it.
            PropertyManager.setEnableNightMode(true);
            nightMode = true;

          } else {
            PropertyManager.setEnableNightMode(false);
            nightMode = false;
          }

          readerView.refreshLayout();
          break;
        case R.id.highlightMenu:
          // Enters EDIT gestures with the highlight tool. The flag is cleared in
          // onAnnotationEdited when the edit ends.
          if (highlighting == false) {
            highlighting = true;
            Snackbar.make(frameLayout, getString(R.string.highlight_text), Snackbar.LENGTH_SHORT).show();
            readerView.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
            readerView.setAnnotationTool(BaseAnnotTool.AnnotToolType.HIGHLIGHT);

          }
          break;
        case R.id.selectText:
          if (selectingText == false) {
            selectingText = true;
            Snackbar.make(frameLayout, getString(R.string.select_text), Snackbar.LENGTH_SHORT).show();
            readerView.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
            readerView.setAnnotationTool(BaseAnnotTool.AnnotToolType.TEXT_SELECT);
          }
          break;
        default:
          break;
      }

      // Rebuilds the menu so onCreateOptionsMenu updates icons and visibility after any action.
      invalidateOptionsMenu();
    }

    return true;
  }

  /**
   * Finds keyword hits on a background thread. Direction 0 checks only the current page. Direction
   * 1 walks forward page by page from the last hit and stops at the first page with matches, then
   * jumps there on the UI thread.
   */
  public final void search(String keyword, final int direction){
    final PDFDocument document = readerView.getDocument();

    // An empty keyword or an unloaded document does nothing and shows no dialog.
    if(keyword.isEmpty())
      return;

    if(document == null)
      return;

    // Arabic script is searched with the keyword reversed
    boolean isArabic = false;
    for (char c : keyword.toCharArray())
    {
      // These ranges are the Arabic and Arabic Supplement blocks plus parts of the two Arabic
      // presentation-form blocks. Any one such character marks the whole keyword.
      if (c >= 0x0600 && c <= 0x06FF
        || c >= 0x0750 && c <= 0x077F
        || c >= 0xFB50 && c <= 0xFC3F
        || c >= 0xFE70 && c <= 0xFEFC) {
        isArabic = true;
        break;
      }
    }

    if(isArabic)
      this.keyword = new StringBuffer(keyword).reverse().toString();
    else
      this.keyword = keyword;

    // A current-page search on the same page as the previous one returns early, which avoids
    // repeating it.
    if(direction == 0){
      int currentPage = readerView.getPageIdx();
      if(lastSearchPage != -1 && lastSearchPage == currentPage)
        return;
      else
        lastSearchPage = currentPage;
    }

    // The dialog stays up until the worker thread posts back to the UI thread.
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.titleView.setText(getString(R.string.finding_words));
    findingDialog = progressDialog.create();
    findingDialog.show();

    searchThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Cleared first, so a stale hit cannot be shown when nothing is found.
        searchInfo = null;

        if (direction != 0) {
          // The ternary binds before the addition, so with no earlier result the scan starts on
          // the current page, and otherwise on the page after the last hit. For example, a hit on
          // page 4 with direction 1 starts the scan at 5.
          int searchPage =
            Register.getSearchInfo() == null ? readerView.getPageIdx() : Register.getSearchInfo().getPageIdx()
              + direction;
          // The scan ends at the document's bounds, at the first page with matches, or when the
          // thread is interrupted.
          while (searchPage >= 0 && searchPage < document.getPageCount()) {
            if(searchThread.isInterrupted())
              break;

            RectF[] searchInfos = document.getSearchPage(searchPage, Reader.this.keyword,
              PropertyManager.isIncludeUnAccentSearchResults());
            if (searchInfos == null || searchInfos.length <= 0) {
              searchPage += direction;
              continue;
            }

            searchInfo = new SearchInfo(Reader.this.keyword, searchPage, searchInfos,
              document.getFilePath());
            break;
          }

        } else {
          int currentPage = readerView.getPageIdx();
          RectF[] searchInfos =
            document.getSearchPage(currentPage, Reader.this.keyword, PropertyManager.isIncludeUnAccentSearchResults());
          if (searchInfos != null && searchInfos.length > 0) {
            searchInfo = new SearchInfo(Reader.this.keyword, currentPage, searchInfos,
              document.getFilePath());
          }
        }

        // View changes must run on the main thread, so the dialog and navigation are posted back.
        context.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            findingDialog.dismiss();

            if (searchInfo != null) {
              // Thumbnail mode is left so the page with the hit is shown full size.
              if (readerView.getPageDisplayMode() == BasePlugPDFDisplay.PageDisplayMode.THUMBNAIL) {
                readerView.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL);
              }
              readerView.getPlugPDFDisplay().goToPage(searchInfo.getPageIdx());

              // Register keeps the hit so the next forward search starts after this page.
              Register.setSearchInfo(searchInfo);
              readerView.getPlugPDFDisplay().setupPageViews();

              if (PropertyManager.isEnableResetZoomAfterSearching()) {
                readerView.setFitType(BasePlugPDFDisplay.FitType.MINIMUM);
              }

            }else{
              Log.d("[APP]", "NOT FOUND");
              Snackbar.make(frameLayout, getString(R.string.not_found), Snackbar.LENGTH_SHORT).show();
            }
          }
        });

      }
    });
    searchThread.start();
  }

  /**
   * Switches the progress view to a determinate 0–100 bar and starts FileDownloader, which writes
   * to annotationFile and reports to ReaderHolder. It is static so callbacks holding only the
   * activity can call it.
   */
  public static void downloadAnnotation(Reader activity){
    Log.d("[APP]", "DOWNLOADING ANNOTATION");

    activity.progressText.setText(activity.getString(R.string.downloading_annotation));
    activity.progressBar.setIndeterminate(false);
    activity.progressBar.setMax(100);
    activity.progressBar.setProgress(0);
    activity.progressCircular.setVisibility(View.GONE);
    activity.progressBar.setVisibility(View.VISIBLE);

    new FileDownloader(activity.context, activity.annotationFileUrl,
      activity.progressText, activity.progressBar, activity.annotationFile, new ReaderHolder(activity));
  }

  /**
   * Switches the progress view back to the spinner and posts request_read_token, with
   * RequestTokenCallback taking the reply.
   */
  public static void requestReadToken(Reader activity){
    activity.progressCircular.setVisibility(View.VISIBLE);
    activity.progressBar.setVisibility(View.GONE);
    activity.progressText.setText(activity.getString(R.string.requesting_token));

    FormBody body = new FormBody.Builder()
      .add("id_konten", activity.contentId)
      .build();

    activity.api.sendPost(activity.httpClient, activity.getString(R.string.request_read_token), body, new RequestTokenCallback(activity));
  }

  /**
   * Looks up the views and shows the "please wait" progress view. The footer stays hidden until
   * onLoadFinish shows it with the slider.
   */
  public final void bindViews() {
    frameLayout = findViewById(R.id.frameLayout);
    progressView = frameLayout.findViewById(R.id.progressView);
    progressText = progressView.findViewById(R.id.progressText);

    progressText.setText(getString(R.string.please_wait));
    progressView.setVisibility(View.VISIBLE);
    progressBar = progressView.findViewById(R.id.progressBar);
    progressCircular = progressView.findViewById(R.id.progressCircular);
    warningView = frameLayout.findViewById(R.id.warningView);
    warningText = warningView.findViewById(R.id.warningText);
    Button button = warningView.findViewById(R.id.btnWarning);
    readerView = frameLayout.findViewById(R.id.readerView);

    footer = findViewById(R.id.footer);
    pageNumberView = findViewById(R.id.pageNumber);
    pageSlider = findViewById(R.id.pageSlider);
    footer.setVisibility(View.GONE);
  }

  /**
   * Builds the citation dialog once. Each button copies its stored citation text to the clipboard
   * and confirms with a snackbar.
   */
  public final void setupCitationMenu(){
    citationDialog = new CitationDialog(context, new CitationDialog.CitationListener() {
      @Override
      public void onSelected(int btnId) {
        // Used when the button id matches none of the styles below.
        String citations = "Not Available";

        try {

          switch (btnId) {
            case R.id.btnAPA:
              citations = apaStyle;
              break;
            case R.id.btnCHG:
              citations = chicagoStyle;
              break;
            case R.id.btnHRV:
              citations = harvardStyle;
              break;
            case R.id.btnIEE:
              citations = ieeeStyle;
              break;
            case R.id.btnMLA:
              citations = mlaStyle;
              break;
            case R.id.btnTRB:
              citations = turabianStyle;
              break;
            default:
              break;
          }

          ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText("Citation", citations);
          clipboard.setPrimaryClip(clip);
          Snackbar.make(frameLayout, getString(R.string.copy_to_clipboard), Snackbar.LENGTH_SHORT).show();

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).create();
  }

}
