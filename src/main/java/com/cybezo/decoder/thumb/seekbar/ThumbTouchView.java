package com.cybezo.decoder.thumb.seekbar;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The page slider: a row of thumbnails spread evenly over the document. Dragging along it seeks to
 * the page under the finger and lifting the finger selects that page. The cell of the selected
 * page is drawn opaque, the others dimmed.
 */
public class ThumbTouchView extends LinearLayout {
    private static final int MAX_THUMBS = 8;
    private final ArrayList<ImageView> thumbs = new ArrayList<>();
    private final ArrayList<Integer> thumbPages = new ArrayList<>();
    private int pageSize;
    private RequestThumbPageLoad requestThumbPageLoad;
    private OnSeekChangeListener onSeekChangeListener;

    public ThumbTouchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setRequestThumbPageLoad(RequestThumbPageLoad requestThumbPageLoad) {
        this.requestThumbPageLoad = requestThumbPageLoad;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener) {
        this.onSeekChangeListener = onSeekChangeListener;
    }

    /**
     * One cell per page, at most MAX_THUMBS spread over the pages; e.g. 20 pages give cells for
     * pages 0, 2, 5, 7, 10, 12, 15 and 17.
     */
    public void setThumbImageCount(int count) {
        // pageSize is the page count. A count of 0 leaves the slider with no cells, and touches
        // are then refused.
        pageSize = count;
        removeAllViews();
        thumbs.clear();
        thumbPages.clear();
        int cells = Math.min(count, MAX_THUMBS);
        for (int i = 0; i < cells; i++) {
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumb.setPadding(2, 2, 2, 2);
            addView(thumb, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            thumbs.add(thumb);
            // With count at most MAX_THUMBS, cells equals count and cell i shows page i.
            thumbPages.add(i * count / cells);
        }
        if (requestThumbPageLoad != null) {
            requestThumbPageLoad.loadThumbs(thumbPages, thumbs);
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setSelection(int pageNumber) {
        for (int i = 0; i < thumbs.size(); i++) {
            thumbs.get(i).setAlpha(i == cellOf(pageNumber) ? 1f : 0.5f);
        }
    }

    private int cellOf(int page) {
        // Inverse of the spread; e.g. 20 pages and 8 cells put page 6 in cell 6 * 8 / 20 = 2, the
        // cell showing page 5.
        return page * thumbs.size() / pageSize;
    }

    /**
     * While seeking, the cell under the finger shows the sought page if its thumbnail exists.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass to the parent while there is no page or width to map
        // onto.
        if (pageSize <= 0 || getWidth() == 0) {
            return false;
        }
        // Clamped so a finger past either edge keeps seeking the first or last page. Stopping at
        // width - 1 keeps the page below pageSize: width 800 and 20 pages give 799 * 20 / 800 =
        // 19.
        float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
        int page = (int) (x * pageSize / getWidth());
        ImageView cell = thumbs.get(cellOf(page));
        setSelection(page);
        // Only ACTION_UP finishes a seek; moves and ACTION_CANCEL are both treated as seeking.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (requestThumbPageLoad != null) {
                requestThumbPageLoad.loadThumb(page, cell);
            }
            if (onSeekChangeListener != null) {
                onSeekChangeListener.onSeekFinished(page, this);
            }
        } else {
            if (requestThumbPageLoad != null) {
                requestThumbPageLoad.loadCachedThumb(page, cell);
            }
            if (onSeekChangeListener != null) {
                onSeekChangeListener.onSeekChanging(page, this);
            }
        }
        // Consuming every event from ACTION_DOWN on keeps the rest of the gesture coming to this
        // view.
        return true;
    }
}
