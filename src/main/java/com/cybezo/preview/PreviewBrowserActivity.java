package com.cybezo.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.decoder.listener.OnPreviewSourceLoadedListener;
import com.cybezo.decoder.pdfcontainer.PdfDecoderFragment;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.OnPreviewDownloadUpdateListener;
import com.cybezo.fileload.PreviewFileLoadManager;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.DataTypes.Representation_Kind;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.orm.LibraryService;
import com.cybezo.preview.holder.ViewerButtonHolder;
import com.cybezo.preview.imagegrid.PreviewThumbGridAdapter;
import com.cybezo.zsyp.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a file full-screen: an image in an image view, anything else as its PDF representation in
 * PdfDecoderFragment. The representation comes through PreviewFileLoadManager, stored encrypted in
 * the cache; a decrypted copy in the temp dir is what is shown. An image can be paged to the other
 * images of its list through the thumbnail grid; for a PDF the grid shows its pages. Extras:
 * "ItemInfo", "ItemLists", "getFormLibrary" (the images come from the library's folder of
 * "folder_type"), "review_id" and "FileOriginVersion" (the file is loaded for that review or
 * version).
 */
public class PreviewBrowserActivity extends PreviewBaseActivity implements ViewerButtonHolder.OnViewHolderMenuClickListener {
    protected ArrayList<FileItem> items;
    protected int position;
    protected long reviewId;
    protected DataTypes.FileVersion version;
    protected PdfDecoderFragment pdfFragment;
    protected ImageView imageView;
    protected TextView stateView;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_browser);
        Bundle extras = getIntent().getExtras();
        // -1 means no review; loadItem uses loadReview only when this is 0 or more.
        reviewId = extras.getLong("review_id", -1);
        // Null when no version was passed; a version takes precedence over a review in loadItem.
        version = (DataTypes.FileVersion) extras.getSerializable("FileOriginVersion");
        // loadItems builds the list around getItem(), so the item must already be set by the time
        // this runs.
        items = loadItems(extras);
        setPreviewContainer((ViewGroup) findViewById(R.id.browser_page));
        stateView = (TextView) findViewById(R.id.browser_state);
        imageView = (ImageView) findViewById(R.id.browser_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchPageListener.onPageClick(v);
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // imageUri stays null until an image has been decoded and shown.
                touchPageListener.onPageLongClick(v, getItem().getName(), imageUri);
                return true;
            }
        });
    }

    /**
     * The first page is shown once the fragments have their views, so a PDF can be shown at once.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // loadItems always puts the item in the list, so the index is never -1 here.
        showItemPage(getItem(), items.indexOf(getItem()));
    }

    /**
     * The images to page through, the item among them; only the item for anything else.
     */
    protected ArrayList<FileItem> loadItems(Bundle extras) {
        ArrayList<FileItem> images = null;
        // Only an image is paged through; for any other file the list holds just the item.
        if (CybezoFileCache.isImageItem(getItem())) {
            images = FileIconUtils.filterPreviewableFiles(extras.getBoolean("getFormLibrary") ? new ArrayList<>(LibraryService
                    .getInstance(this).getFilesByType(getItem().getParent_folder_id(), extras.getString("folder_type"), null))
                    : (ArrayList<FileItem>) extras.getSerializable("ItemLists"));
        }
        // Used when the list is missing or the filter dropped the item, so the item is always in
        // the list.
        if (images == null || !images.contains(getItem())) {
            images = new ArrayList<>();
            images.add(getItem());
        }
        return images;
    }

    @Override
    public void showItemPage(FileItem item, int position) {
        setItem(item);
        this.position = position;
        // A PDF's page grid is offered once the document is open.
        initViews(item, items.size() > 1);
        setupBottomBar(true, item, position, items.size());
        // An image is loaded as its image representation; every other file is loaded as PDF.
        loadItem(item, CybezoFileCache.isImageItem(item) ? Representation_Kind.image : Representation_Kind.pdf);
    }

    @Override
    protected void setupBottomBar(boolean shown, BaseItem item, int page, int total) {
        super.setupBottomBar(shown, item, page, total);
        if (buttonHolder != null) {
            buttonHolder.setMenuClickListener(this);
        }
    }

    @Override
    public void onMenuItemClick(BaseItem item, String menuName) {
        handleMenuAction((FileItem) item, menuName);
    }

    @Override
    protected void handleMenuAction(FileItem item, String menuName) {
        if (getString(R.string.save_to_photo).equals(menuName)) {
            ItemOperatorHelper.openFile(this, item);
        } else if (getString(R.string.viewer_image_2048).equals(menuName)) {
            // Loads the same item again as the image_2048 representation.
            loadItem(item, Representation_Kind.image_2048);
        } else {
            super.handleMenuAction(item, menuName);
        }
    }

    protected void loadItem(final FileItem item, Representation_Kind kind) {
        // Hides the image and synchronously removes any PDF fragment, so that a new fragment can
        // be added to the same container right after.
        imageView.setVisibility(View.GONE);
        if (pdfFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(pdfFragment).commitNow();
            pdfFragment = null;
        }
        if (kind == Representation_Kind.pdf) {
            stateView.setVisibility(View.GONE);
            pdfFragment = new PdfDecoderFragment();
            pdfFragment.setOnTouchPageListener(touchPageListener);
            pdfFragment.setOnPreviewSourceLoadedListener(new OnPreviewSourceLoadedListener() {
                @Override
                public void onLoadFinished(boolean success) {
                    // The page grid button shows only when the PDF opened.
                    gridPreviewButton.setVisibility(success ? View.VISIBLE : View.GONE);
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.browser_page, pdfFragment).commitNow();
        }
        // Shows the loading state at once, before any progress event arrives.
        showProgress(0);
        OnPreviewDownloadUpdateListener listener = new OnPreviewDownloadUpdateListener() {
            @Override
            public void onStart(long itemId) {
            }

            @Override
            public void onReady(long itemId, DataTypes.Representation representation) {
                // A ready event with no file to follow is shown as not supported.
                showFault(item, R.string.exception_preview_not_supported);
            }

            @Override
            public void onProgress(long itemId, long total, long current) {
                // An unknown size (0) shows no number. The multiplication is done in long, so
                // large files don't overflow; for example, 512 of 2048 bytes gives 25.
                if (total > 0) {
                    showProgress(item, (int) (current * 100 / total));
                }
            }

            @Override
            public void onError(long itemId, Exception exception) {
                // A network error also goes to the base handling, and the retry message is shown
                // in every case.
                if (exception instanceof NetworkException) {
                    handleException((NetworkException) exception);
                }
                showFault(item, R.string.download_fail_and_retry);
            }

            @Override
            public void onSuccess(long itemId, String path, boolean needToast) {
                showFile(item, path);
            }

            @Override
            public void onGenerated(long itemId, DataTypes.Representation representation) {
            }

            @Override
            public void onWait(long itemId, int times) {
            }
        };
        PreviewFileLoadManager loadManager = PreviewFileLoadManager.getInstance(this);
        // A file version wins over a review, and a review wins over the plain preview.
        if (version != null) {
            loadManager.loadFileVersion(version, kind, listener);
        } else if (reviewId >= 0) {
            loadManager.loadReview(item, reviewId, kind, listener);
        } else {
            loadManager.loadPreview(item, kind, listener);
        }
    }

    /**
     * Load events come from the loading thread, or at once from the cache; those of an item no
     * longer on display are dropped.
     */
    private void runForItem(final FileItem item, final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Compared by id, because reloadItem can put a new object for the same file on
                // display.
                if (!isFinishing() && item.getId().equals(getItem().getId())) {
                    runnable.run();
                }
            }
        });
    }

    private void showProgress(final FileItem item, final int percentage) {
        runForItem(item, new Runnable() {
            @Override
            public void run() {
                showProgress(percentage);
            }
        });
    }

    /**
     * The PDF fragment shows the percentage; for an image only the loading text is shown.
     */
    private void showProgress(int percentage) {
        if (pdfFragment != null) {
            pdfFragment.updateLoadingProgress(getString(R.string.loading), percentage);
        } else {
            stateView.setText(R.string.loading);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    private void showFault(FileItem item, final int message) {
        runForItem(item, new Runnable() {
            @Override
            public void run() {
                if (pdfFragment != null) {
                    pdfFragment.showLoadingMessage(getString(message));
                } else {
                    imageView.setVisibility(View.GONE);
                    stateView.setText(message);
                    stateView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * path is the encrypted cache file; its decrypted copy goes to the temp dir under the same
     * name, which is also what the PDF previewer remembers the last page under.
     */
    private void showFile(final FileItem item, String path) {
        // The copy keeps the cache file's name; for example, a path ending in abc.pdf gives
        // abc.pdf in the temp dir.
        final String file = CybezoFileCache.getTempCacheDir() + File.separator + new File(path).getName();
        try {
            // Runs before anything is posted to the UI thread; any failure is shown as not
            // supported.
            CybezoFileCache.decryptCopy(this, path, file, item.getFile_version_key());
        } catch (Exception e) {
            showFault(item, R.string.exception_preview_not_supported);
            return;
        }
        runForItem(item, new Runnable() {
            @Override
            public void run() {
                if (pdfFragment != null) {
                    pdfFragment.loadFile(file);
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(file);
                // decodeFile gives null for data it can't decode; the state text then says not
                // supported instead of loading.
                if (bitmap == null) {
                    stateView.setText(R.string.exception_preview_not_supported);
                    return;
                }
                // Set only after a successful decode, for the long press to pass on.
                imageUri = Uri.fromFile(new File(file));
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Another item replaces its entry; the item on display is loaded again when its views are to
     * be renewed (a new version), otherwise only the bars follow it.
     */
    @Override
    public void reloadItem(FileItem item, boolean recycleViews, boolean realOverride) {
        // An item that isn't in the list leaves the list unchanged, but it can still be the one on
        // display.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.set(index, item);
        }
        if (item.getId().equals(getItem().getId())) {
            // A new load is started only when the views are to be renewed; otherwise only the item
            // and the bar are updated.
            if (recycleViews) {
                showItemPage(item, position);
            } else {
                setItem(item);
                setupBottomBar(true, item, position, items.size());
            }
        }
    }

    /**
     * The file is gone: back to the list, which drops it.
     */
    @Override
    protected void onItemDeleted(FileItem item) {
        super.onItemDeleted(item);
        onBackPressed();
    }

    @Override
    public boolean isOfflineDisabled(FileItem item) {
        return false;
    }

    /**
     * The pages of the PDF, or the thumbnails of the images; a tap closes the grid and shows the
     * page or image tapped.
     */
    @Override
    public ViewGroup createPageView(int page) {
        if (pdfFragment != null) {
            return pdfFragment.getPreviewGrid(new PreviewItemViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The grid is closed before the page is changed.
                    onBackPressed();
                    pdfFragment.setDisplayedPage(position);
                }
            });
        }
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        // Three square thumbnails per row; for example, a width of 1080 px gives 360 px cells.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        PreviewThumbGridAdapter adapter = new PreviewThumbGridAdapter(this, new ImageSize(size, size),
                new PreviewItemViewHolder.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        onBackPressed();
                        showItemPage(items.get(position), position);
                    }
                });
        adapter.setItems(items);
        grid.setAdapter(adapter);
        // page is the current index, so the grid opens scrolled to it.
        grid.scrollToPosition(page);
        return grid;
    }

    /**
     * The grid is made again on the next opening, for the page or item then on display.
     */
    @Override
    public void onPreviewClosed() {
        // Removing the views makes the next createPageView build a fresh grid.
        contentContainer.removeAllViews();
    }

    @Override
    public int getCurrentPageIndex() {
        // The page of the PDF, or otherwise the image's position in items.
        return pdfFragment != null ? pdfFragment.getCurrentPage() : position;
    }
}
