/*
 * Shows a PDF with MuPDF, with a thumbnail slider, a page-number label, a thumbnail grid, a
 * password prompt and a loading or error view. openDocument builds a MuPDFCore from the URI path
 * and, once any password is accepted, PageInfoLoader.refreshReader builds the reader on the UI
 * thread. It then sets up the slider, updates the label and hides the loading view. The slider and
 * the reader share a PreviewHandler: seek events post cancellable runnables, and a target index of
 * -1 means no seek is pending. The displayed page is stored in the activity's preferences under
 * "page" plus the file name in onPause and restored when the reader is built. onDestroy frees the
 * document and adapters through the loader.
 */
package com.cybezo.decoder.pdfcontainer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.MuPDFPageView;
import com.artifex.mupdf.MuPDFReaderView;
import com.artifex.mupdf.MuPDFView;
import com.artifex.mupdf.PDFPreviewPagerAdapter;
import com.artifex.mupdf.PageView;
import com.cybezo.decoder.DocumentPreviewable;
import com.cybezo.decoder.R;
import com.cybezo.decoder.thumb.PdfPreviewBitmapManager;
import com.cybezo.decoder.thumb.PreviewHandler;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.decoder.thumb.seekbar.OnSeekChangeListener;
import com.cybezo.decoder.thumb.seekbar.RequestThumbPageLoad;
import com.cybezo.decoder.thumb.seekbar.ThumbTouchView;
import com.cybezo.decoder.utils.DocPreviewUtils;

import java.util.ArrayList;

/**
 * 可视化的PDF解码器
 * 包括页面的左右侧索引的显示按需加载
 * 包括页面的缩放， 滚动，翻页操作
 */

public class  PdfDecoderFragment extends DocumentPreviewable {


  /**
   * Read by onSingleTapUp and onChildSetup; only HIGHLIGHT turns on link highlighting. No code
   * here changes it from DEFAULT.
   */
  LinkState linkState = LinkState.DEFAULT;

  /**
   * Null until openDocument succeeds and again after releaseResources, which is why most methods
   * check it first.
   */
  protected MuPDFCore document;


  protected PDFPreviewPagerAdapter previewAdapter;

  /**
   * Makes every view change on the UI thread and only while the activity is not finishing. It is
   * set to null in onDestroy, so no loader call may follow that.
   */
  protected PageInfoLoader pageInfoLoader = new PageInfoLoader(this);

  /**
   * Used as a PreviewHandler in the slider callbacks and as a plain handler for the delayed slider
   * selection in setupSlider.
   */
  protected PreviewHandler handler = new PreviewHandler();

  protected FrameLayout readerContainer;
  MuPDFReaderView readerView;
  private ThumbTouchView thumbSlider;
  MuPDFPageAdapter pageAdapter;
  protected FrameLayout rootLayout;
  protected TextView pageNumberView;
  protected AlertDialog.Builder passwordDialogBuilder;
  EditText passwordInput;
  protected RecyclerView previewGrid;

  /**
   * Returns true when the dialog was shown, so openDocument skips refreshReader; the reader is
   * then built from the dialog's OK button after a successful authentication.
   */
  private boolean showPasswordIfNeeded(MuPDFCore _doc) {
    if (_doc.needsPassword()) {
      showPasswordDialog();
      return true;
    }
    return false;
  }


  protected View loadingView;
  protected TextView loadingText;
  protected ProgressBar loadingProgress;


  @Override
  public int getPageCount() {
    // Gives 0 while no document is loaded, so callers need no null check.
    return document != null ? document.countPages() : 0;
  }

  /**
   * Inflates the loading layout once and adds it to rootLayout; later calls reuse it. rootLayout
   * comes from onCreateView, so this must run after the view exists.
   */
  final void showLoadingView() {
    if (loadingView == null) {
      loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.viewer_loading,
          null);
      loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
      loadingProgress = (ProgressBar) loadingView.findViewById(R.id.loading_progress);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      rootLayout.addView(loadingView);
    }
  }

  /**
   * The grid and its adapter are each built once and then reused. The adapter stays bound to the
   * document open at that time. The click listener is replaced on every call. readerView must
   * already exist because the grid scrolls to its displayed page.
   */
  public RecyclerView getPreviewGrid(PreviewItemViewHolder.OnItemClickListener listener) {
    if (previewGrid == null) {
      previewGrid = new RecyclerView(getActivity());
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
          .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      previewGrid.setLayoutParams(params);
      previewGrid.setPadding(DocPreviewUtils.dipToPx(getActivity(), 10), 0, DocPreviewUtils
          .dipToPx(getActivity(), 10), 0);
      previewGrid.setBackgroundColor(Color.rgb(0x1A, 0x1A, 0x1A));
      GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
      previewGrid.setLayoutManager(layoutManager);
      previewGrid.setLayoutParams(params);
    }
    if (previewAdapter == null) {
      previewAdapter = new PDFPreviewPagerAdapter(getActivity(), document);
      previewGrid.setAdapter(previewAdapter);
    }
    previewAdapter.setItemClickListener(new PDFPreviewPagerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View v, int position) {
        if (listener != null) {
          listener.onItemClick(v, position);
        }
      }
    });
    // The grid may be reused from an earlier call, so its items are refreshed before it is
    // returned.
    previewAdapter.notifyDataSetChanged();
    scrollPreviewTo(readerView.getDisplayedViewIndex());
    return previewGrid;
  }

  /**
   * Takes a 0-based page and shows it 1-based: page 0 of a 12-page document reads "1/12". The
   * width is the measured text plus twice the horizontal padding so the background fits the text.
   * The label shows only when touchListener exists and reports a visible toolbar. A single-page
   * document always hides it.
   */
  protected void updatePageNumber(int page) {
    if (document == null) {
      return;
    }
    if (document.countPages() > 1) {
      pageNumberView.setVisibility(touchListener == null ? View.GONE : (touchListener.isToolbarVisible() ? View.VISIBLE :
          View.GONE));
      String pageInfo = String.format("%d/%d", (page + 1), document.countPages());
      float textSize = pageNumberView.getPaint().measureText(pageInfo);
      int padding = getResources().getDimensionPixelOffset(R.dimen
          .decoder_page_number_padding_hor);
      int textWidth = (int) (textSize + padding * 2);
      pageNumberView.setText(pageInfo);
      ViewGroup.LayoutParams layoutParams = pageNumberView.getLayoutParams();
      layoutParams.width = textWidth;
      pageNumberView.setLayoutParams(layoutParams);
    } else {
      pageNumberView.setVisibility(View.GONE);
    }
  }

  @Override
  public void openDocument(Uri uri, String key) {
    // Stores the URI and key first so onActivityCreated can reopen the same document with the same
    // key.
    Log.d(getLogTag(), "Trying to open path" + uri.getEncodedPath());
    Context activity = getActivity();
    // Any exception thrown while building MuPDFCore ends in the error view rather than a crash.
    try {
      this.uri = uri;
      password = key;
      document = new MuPDFCore(activity, uri.getPath(), key);
      if (document != null) {
        if (!showPasswordIfNeeded(document)) {
          pageInfoLoader.refreshReader();
        }
      } else {
        showError(activity.getResources().getString(R.string.mupdf_cannot_open_document));
      }
    } catch (Exception e) {
      showError(activity.getResources().getString(R.string.mupdf_cannot_open_document));
    }

  }

  @Override
  public void showLoadingMessage(String message) {
    // Routes the message through the error display, which hides the reader and reports a failed
    // load to progressListener.
    pageInfoLoader.showErrorMessage(message);
    if (progressListener != null) {
      progressListener.onLoadFinished(false);
    }
  }

  @Override
  public void updateLoadingProgress(String message, int percentage) {
    // Delegates to the loader, which hides the reader and shows the loading view with the new
    // progress.
    pageInfoLoader.updateProgress(message, percentage);
  }

  public void setThumbVisible(boolean isVisible) {
    // With no document or only one page this has no effect, so the slider and label stay as they
    // are.
    if (document == null || document.countPages() <= 1) {//no slider if document step is only one
      return;
    }
    if (isVisible) {
      thumbSlider.setVisibility(View.VISIBLE);
      pageNumberView.setVisibility(View.VISIBLE);
    } else {
      thumbSlider.setVisibility(View.GONE);
      pageNumberView.setVisibility(View.GONE);
    }
  }

  /**
   * Builds a new input field on each call. A wrong password reopens the dialog, so it repeats
   * until the password is accepted or the user cancels. Cancel reports a failed load.
   * passwordDialogBuilder is created in onCreate.
   */
  public void showPasswordDialog() {
    passwordInput = new EditText(getActivity());
    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
    final AlertDialog dialog = passwordDialogBuilder.create();
    dialog.setTitle(R.string.decoder_enter_password);
    dialog.setView(passwordInput);
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.mupdf_okay),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (document.authenticatePassword(passwordInput.getText()
                .toString())) {
              pageInfoLoader.refreshReader();
            } else {
              showPasswordDialog();
            }
          }
        });
    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.mupdf_cancel),
        new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (progressListener != null) {
          progressListener.onLoadFinished(false);
        }
      }
    });
    dialog.show();
  }

  /**
   * Skipped while the slider has no pages. The selection is applied only when no seek target is
   * pending or the pending target is this page, so pages passed during a drag do not pull the
   * slider back.
   */
  protected void setSliderSelection(int pageNumber) {
    if (thumbSlider != null) {
      if (thumbSlider.getPageSize() <= 0) {
        return;
      }
      Log.d(getLogTag(), " ================================>>>>>>>>>>>> setPageSliderSelection "
          + pageNumber);

      if (handler.getTargetIndex() == -1 || handler.getTargetIndex() == pageNumber) {
        thumbSlider.setSelection(pageNumber);
      }
    }
  }

  /**
   * libName is the suffix of the preferences key; refreshReader passes document.getFileName(), the
   * same name onPause writes under.
   */
  protected void setupReader(String libName) {
    FragmentActivity activity = getActivity();
    readerView = new MuPDFReaderView(activity) {
      // Time of the last accepted edge tap, used by shouldHandleTap.
      private long lastTapTime;
      // Set after a page click is reported and at the start of a pinch, and cleared on ACTION_UP,
      // so at most one click is reported per gesture and none after a pinch.
      private boolean touchActive;//是否正在拖动页面显示滚动条
      private boolean scaleInProgress;
      @Override
      public boolean onTouchEvent(MotionEvent event) {
        // Each new gesture clears the pinch flag, and lifting the finger re-enables click
        // reporting.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          scaleInProgress = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
          touchActive = false;
        }
        return super.onTouchEvent(event);
      }

      /**
       * 控制2次onSingleTapUp的事件的时间间隔 , 防止点击太快 导致的onSingleTapUp调用多次的情况
       */
      private boolean shouldHandleTap() {
        // With the 320 ms window, taps at 0 ms and 200 ms handle only the first; a tap at 400 ms
        // is handled. The time is stored only for accepted taps.
        long now = System.currentTimeMillis();
        boolean shouldHandleTap = false;
        if (now - lastTapTime > 320) {
          shouldHandleTap = true;
          lastTapTime = now;
        }
        return shouldHandleTap;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        MuPDFView pageView;
        // The outer fifths of the width turn pages: at width 1000, x below 200 moves back and x
        // above 800 moves forward. Integer division gives these bounds.
        if (e.getX() < super.getWidth() / 5) {
          if (shouldHandleTap()) {
            super.moveToPrevious();
          }
        } else if (e.getX() > super.getWidth() * 4 / 5) {
          if (shouldHandleTap()) {
            super.moveToNext();
          }
        } else if (!scaleInProgress && linkState != LinkState.INHIBIT &&
            (pageView = (MuPDFPageView) readerView.getDisplayedView()) != null) {
        }
        // Only taps in the middle three fifths are reported to touchListener as a page click.
        if (!touchActive && !isInPageEdge(e)) {
          touchListener.onPageClick(rootLayout);
          touchActive = true;
        }
        return super.onSingleTapUp(e);
      }

      private boolean isInPageEdge(final MotionEvent e) {
        return e != null && (e.getX() < getWidth() / 5 || e.getX() > getWidth() * 4 / 5);
      }

      @Override
      protected void onDocMotion() {
      }

      // Called when page i becomes the displayed page. A search result for another page is cleared
      // and the children are set up again so their boxes go away; the slider then follows the new
      // page.
      @Override
      protected void onMoveToChild(int i) {
        if (document == null) {
          return;
        }

        updatePageNumber(i);
        if (SearchTaskResult.get() != null && SearchTaskResult
            .get().pageNumber != i) {
          SearchTaskResult.set(null);
          readerView.resetupChildren();
        }
        setSliderSelection(i);
      }

      // Clears any annotation selection on the page being left and drops a search result that
      // belongs to another page.
      @Override
      protected void onMoveOffChild(int i) {
        if (document == null) {
          return;
        }
        View v = getView(i);
        if (v != null) {
          ((MuPDFView) v).deselectAnnotation();
        }
        if (SearchTaskResult.get() != null && SearchTaskResult
            .get().pageNumber != i) {
          SearchTaskResult.set(null);
          readerView.resetupChildren();
        }
      }

      @Override
      protected void onSettle(View v) {
        ((MuPDFView) v).updateHq(false);
      }

      @Override
      protected void onUnsettle(View v) {
        ((MuPDFView) v).removeHq();
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Marks the gesture as a pinch so the tap that may follow is not reported as a page click.
        scaleInProgress = true;
        touchActive = true;
        return super.onScaleBegin(detector);
      }

      @Override
      protected void onChildSetup(int i, View v) {
        if (SearchTaskResult.get() != null
            && SearchTaskResult.get().pageNumber == i)
          ((PageView) v).setSearchBoxes(SearchTaskResult.get().searchBoxes);
        else
          ((PageView) v).setSearchBoxes(null);

        ((PageView) v).setLinkHighlighting(linkState == LinkState.HIGHLIGHT);
      }
    };
    // Forwards each loaded page position to the handler after the adapter's own handling.
    pageAdapter = new MuPDFPageAdapter(activity, document) {
      @Override
      public void onPageViewLoaded(int position) {
        super.onPageViewLoaded(position);
        handler.onPageLoaded(position);
      }
    };
    readerView.setAdapter(pageAdapter);
    // Index 0 places the reader under the slider and page label that onCreateView already added to
    // this container.
    readerContainer.addView(readerView, 0);
    // Restores the saved page for this document, defaulting to the first page.
    int pageNum = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("page" + libName, 0);
    readerView.setDisplayedViewIndex(pageNum);
    if (progressListener != null) {
      progressListener.onLoadFinished(true);
    }
  }

  /**
   * 设置预览滑条
   */
  protected void setupSlider() {
    // The slider shows only for documents of more than one page; the label is handled by
    // updatePageNumber.
    if (document != null) {
      if (document.countPages() > 1) {//no slider if document step is only one
        thumbSlider.setVisibility(View.VISIBLE);
      } else {
        thumbSlider.setVisibility(View.GONE);
      }
      thumbSlider.setRequestThumbPageLoad(new
                                              RequestThumbPageLoad() {
        @Override
        synchronized public void loadThumbs(final ArrayList<Integer> pageNumToLoad, final ArrayList<ImageView> imageViewsToLoad) {
          if (!isRemoving()) {
            if (pageNumToLoad != null && imageViewsToLoad != null && document != null) {
              for (int i = 0; i < pageNumToLoad.size() && i < imageViewsToLoad.size(); i++) {
                PdfPreviewBitmapManager.getInstance(getActivity(), document).loadBitmap(imageViewsToLoad.get(i),
                    pageNumToLoad.get(i));
              }
            }
          }

        }

        @Override
        public void loadThumb(final int index, final ImageView imageView) {
          if (!isRemoving() && document != null) {
            PdfPreviewBitmapManager.getInstance(getActivity(), document).loadBitmap(imageView, index);
          }
        }

        @Override
        public void loadCachedThumb(final int index, final ImageView imageView) {
          if (!isRemoving() && document != null) {
            PdfPreviewBitmapManager.getInstance(getActivity(), document);
            PdfPreviewBitmapManager.loadCachedBitmap(imageView, index);
          }
        }
      });
      thumbSlider.setOnSeekChangeListener(new OnSeekChangeListener() {
        @Override
        public void onSeekFinished(final int newIndex, View thumbView) {
          if (readerView != null && readerView.getDisplayedViewIndex() != newIndex) {
            handler.postSelect(new PreviewHandler.CancelalbeRunnable(newIndex) {
              @Override
              public void execute() {
                readerView.setDisplayedViewIndex(index);
                handler.setTargetIndex(-1);
              }
            });
          }
        }

        @Override
        public void onSeekChanging(final int newIndex, View thumbView) {
          if (readerView != null && readerView.getDisplayedViewIndex() != newIndex) {
            handler.postSeek(new PreviewHandler.CancelalbeRunnable(newIndex) {
              @Override
              public void execute() {
                if (handler.getTargetIndex() == -1 || handler.getTargetIndex() == index) {
                  readerView.setDisplayedViewIndex(index);
                }
              }
            });

          }

        }
      });
      thumbSlider.setThumbImageCount(document.countPages());
    }
    // After 500 ms the slider selects the page shown at setup time, unless the handler still has
    // work pending for it or the activity is gone. readerView must exist here; refreshReader
    // builds it before calling this.
    final int pageFocused = readerView.getDisplayedViewIndex();
    if (thumbSlider != null) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!handler.isPending(pageFocused) && getActivity() != null && !getActivity().isFinishing()) {
            setSliderSelection(pageFocused);
          }
        }
      }, 500);
    }
  }

  /**
   * Indices at or past the page count are ignored, as are calls made before the reader exists.
   */
  public void setDisplayedPage(int pageIndex) {
    if (readerView == null || pageIndex >= document.countPages()) {
      return;
    }
    readerView.setDisplayedViewIndex(pageIndex);
  }

  public void showError(String msg) {
    // Reuses the loading view as the error view: shows the message, hides the progress bar and
    // reports a failed load.
    showLoadingView();
    loadingText.setText(msg);
    loadingView.setVisibility(View.VISIBLE);
    loadingProgress.setVisibility(View.GONE);
    if (progressListener != null) {
      progressListener.onLoadFinished(false);
    }
  }

  /**
   * 返回当前所在页
   */
  public int getCurrentPage() {
    // Gives page 0 before the reader is built.
    if (readerView == null) {
      return 0;
    } else {
      return readerView.getDisplayedViewIndex();
    }
  }

  protected int previewIndex = 0;

  /**
   * The index is stored in a field so the posted runnable, which runs after layout, uses the
   * latest value.
   */
  public void scrollPreviewTo(int index) {
    previewIndex = index;
    // 让滚动条定位到当前page位置，并且往下移动6个位置
    if (previewGrid != null) {
      previewGrid.post(new Runnable() {
        @Override
        public void run() {
          // Aims 6 items past the page so the page is in view with items below it. With 30 items,
          // index 10 scrolls to 16, while index 27 gives 33, which is out of range, so it scrolls
          // to 27.
          int position = previewIndex + 6;
          position = position < previewAdapter.getItemCount() ? position : previewIndex;
          previewGrid.scrollToPosition(position);
        }
      });
    }
  }

  protected String getLogTag() {
    // Every log line of this class uses this tag.
    return PdfDecoderFragment.class.toString();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Reopens a document whose URI was stored by an earlier openDocument, using the same password.
    if (uri != null) {
      openDocument(uri, password);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // showPasswordDialog creates each password dialog from this builder.
    passwordDialogBuilder = new AlertDialog.Builder(getActivity());
  }

  /**
   * Builds the view tree: root frame, then the reader container, with the slider and the page
   * label at the bottom of the container. Both stay hidden until a document is loaded.
   */
  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    final Context context = getActivity();
    rootLayout = new FrameLayout(context);
    FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    rootLayout.setLayoutParams(rootLayoutParams);

    readerContainer = new FrameLayout(context);
    FrameLayout.LayoutParams readerContainerParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    rootLayout.addView(readerContainer, readerContainerParams);

    thumbSlider = new
        ThumbTouchView(context);
    thumbSlider.setBackgroundColor(context.getResources().getColor(R.color.bg_btn_viewer));
    FrameLayout.LayoutParams seekParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        (int) context.getResources().getDimension(R.dimen.decoder_thumb_view_height));
    int slideMarginHor = (int) context.getResources().getDimension(R.dimen
        .decoder_preview_slider_margin);
    seekParams.leftMargin = slideMarginHor;
    seekParams.rightMargin = slideMarginHor;
    int slideMarginVer = slideMarginHor;
    seekParams.topMargin = slideMarginVer;
    // The slider's bottom margin adds the bottom padding to the shared margin.
    seekParams.bottomMargin = (int) context.getResources().getDimension(R.dimen
        .decoder_preview_slider_padding_bottom) + slideMarginVer;
    seekParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    readerContainer.addView(thumbSlider, seekParams);
    thumbSlider.setVisibility(View.GONE);//正式啟動時變成隐藏


    pageNumberView = new TextView(context);
    FrameLayout.LayoutParams pageNumParams = new FrameLayout.LayoutParams(FrameLayout
        .LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    pageNumParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    // The label's bottom margin is twice the margin plus the bottom padding plus the slider
    // height, which puts the label just above the slider's top margin.
    pageNumParams.bottomMargin = slideMarginVer + slideMarginVer
        + (int) context.getResources().getDimension(R.dimen.decoder_preview_slider_padding_bottom)
        + (int) context.getResources().getDimension(R.dimen.decoder_thumb_view_height);
    pageNumberView.setSingleLine();
    pageNumberView.setGravity(Gravity.CENTER);
    pageNumberView.setTextSize(18);
    pageNumberView.setBackgroundResource(R.drawable.page_num);
    int vDimension = context.getResources().getDimensionPixelOffset(R.dimen
        .decoder_page_number_padding_ver);
    int hDimension = context.getResources().getDimensionPixelOffset(R.dimen
        .decoder_page_number_padding_hor);
    pageNumberView.setPadding(hDimension, vDimension, hDimension, vDimension);
    pageNumberView.setTextColor(getResources().getColor(R.color.white));

    readerContainer.addView(pageNumberView, pageNumParams);
    pageNumberView.setVisibility(View.GONE);


    return rootLayout;
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    // Frees the document, bitmap cache and adapters before the loader is dropped.
    pageInfoLoader.releaseResources();
    pageInfoLoader = null;
    System.gc();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saves the displayed page under "page" plus the file name, the key setupReader reads on the
    // next open.
    if (document != null) {
      if (readerView != null) {
        SharedPreferences preferences =
            getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("page" + document.getFileName(), readerView.getDisplayedViewIndex());
        edit.apply();
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Writes edits back only when the document reports changes, stopping alerts before the save.
    if (document != null && document.hasChanges()) {
      document.stopAlerts();
      document.save();
    }
  }

  /**
   * How taps treat the links of a page: INHIBIT ignores them, HIGHLIGHT also marks them.
   */
  enum LinkState {
    DEFAULT, HIGHLIGHT, INHIBIT
  }

  /**
   * Holds the fragment and reads its fields directly. The methods that change views post their
   * work to the UI thread and do nothing once the activity is finishing.
   */
  static class PageInfoLoader {

    final PdfDecoderFragment fragment;

    PageInfoLoader(PdfDecoderFragment fragment) {
      this.fragment = fragment;
    }

    /**
     * The reader is built only on the first refresh; later refreshes redraw the pages, set up the
     * slider again and update the label. The reader container becomes visible and the loading view
     * is hidden.
     */
    protected void refreshReader() {
      if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
        fragment.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (fragment.document == null) {
              return;
            }
            if (fragment.readerView == null) {
              fragment.setupReader(fragment.document.getFileName());
            }
            if (fragment.pageAdapter != null) {
              fragment.pageAdapter.notifyDataSetChanged();
            }
            fragment.setupSlider();
            fragment.updatePageNumber(fragment.getCurrentPage());
            hideLoadingView();
            if (fragment.readerContainer != null) {
              fragment.readerContainer.setVisibility(View.VISIBLE);
            }
          }
        });
      }
    }

    /**
     * Hides the reader and shows the error. Taps on the root are then forwarded to
     * touchListener.onPageClick until hideLoadingView clears that listener.
     */
    protected void showErrorMessage(final String msg) {
      if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
        fragment.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideReader();
            hideReader();
            fragment.showError(msg);
            fragment.rootLayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                fragment.touchListener.onPageClick(v);
              }
            });
          }
        });
      }
    }

    /**
     * Hides the reader and shows the loading view with the message.
     */
    public void updateProgress(final String msg, final int progress) {
      if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
        fragment.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideReader();
            hideReader();
            fragment.showLoadingView();
            fragment.loadingText.setText(msg);
            fragment.loadingView.setVisibility(View.VISIBLE);
            int oldProgress = fragment.loadingProgress.getProgress();
            // A lower value than the current one is scaled into the range that is left, so the bar
            // never moves back: at 80, a new 50 gives 80 + 20 * 50 / 100 = 90. Equal or higher
            // values are set directly.
            if (oldProgress > progress) {
              fragment.loadingProgress.setProgress(oldProgress + ((100 - oldProgress) *
                  progress / 100));
            } else {
              fragment.loadingProgress.setProgress(progress);
            }
          }
        });
      }
    }

    /**
     * Posts the hide, so it happens after work already queued on the UI thread.
     */
    protected void hideReader() {
      if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
        fragment.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (fragment.readerContainer != null) {
              fragment.readerContainer.setVisibility(View.GONE);
            }
          }
        });
      }
    }

    /**
     * Also clears the root click listener set by showErrorMessage.
     */
    public void hideLoadingView() {
      if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
        fragment.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (fragment.loadingView != null) {
              fragment.loadingView.setVisibility(View.GONE);
            }
            fragment.rootLayout.setOnClickListener(null);
          }
        });
      }
    }

    protected void releaseResources() {
      // The bitmap cache for the document is released before the document is destroyed. readerView
      // is cleared so a later refreshReader would build a new reader.
      if (fragment.previewAdapter != null) {
        fragment.previewAdapter.releaseSource();
      }
      if (fragment.document != null) {
        PdfPreviewBitmapManager.release(fragment.getActivity(), fragment.document);
        fragment.document.onDestroy();
        fragment.document = null;
      }
      if (fragment.pageAdapter != null) {
        fragment.pageAdapter.releaseSource();
        fragment.pageAdapter = null;
      }
      fragment.readerView = null;
    }
  }
}
