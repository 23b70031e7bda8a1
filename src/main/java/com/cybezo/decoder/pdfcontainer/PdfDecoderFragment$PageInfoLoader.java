package com.cybezo.decoder.pdfcontainer;

import android.view.View;

import com.cybezo.decoder.thumb.PdfPreviewBitmapManager;

/**
 * Every method here works on the UI thread through runOnUiThread. Each one does nothing when the
 * activity is gone or finishing.
 */
class PdfDecoderFragment$PageInfoLoader {

  final PdfDecoderFragment fragment;

  PdfDecoderFragment$PageInfoLoader(PdfDecoderFragment fragment) {
    this.fragment = fragment;
  }

  protected void refreshReader() {
    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
      fragment.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The reader is built only on the first refresh, for example after the password is
          // accepted. Later refreshes just notify the adapter.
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
          // Progress never moves backwards. A lower value is treated as a share of what remains,
          // so old 80 with new 50 gives 80 + 20 * 50 / 100 = 90.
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

  public void hideLoadingView() {
    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
      fragment.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (fragment.loadingView != null) {
            fragment.loadingView.setVisibility(View.GONE);
          }
          // Clears the click listener that showErrorMessage set, so taps reach the reader again.
          fragment.rootLayout.setOnClickListener(null);
        }
      });
    }
  }

  protected void releaseResources() {
    if (fragment.previewAdapter != null) {
      fragment.previewAdapter.releaseSource();
    }
    if (fragment.document != null) {
      // Bitmaps are released while the document still exists, because the manager is looked up by
      // document. readerView is nulled so a later refresh would rebuild it.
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
