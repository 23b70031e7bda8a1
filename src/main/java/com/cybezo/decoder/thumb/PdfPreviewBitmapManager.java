package com.cybezo.decoder.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.widget.ImageView;

import com.artifex.mupdf.MuPDFCore;

/**
 * Page thumbnails of the open document, kept per page until the document is released. The MuPDF
 * stand-in draws no page content, so a thumbnail is a blank page of the image view's size.
 */
public class PdfPreviewBitmapManager {
    private static PdfPreviewBitmapManager instance;
    private final MuPDFCore document;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    private PdfPreviewBitmapManager(MuPDFCore document) {
        this.document = document;
    }

    /**
     * One manager at a time, for the document asked for last.
     */
    public static PdfPreviewBitmapManager getInstance(Context context, MuPDFCore document) {
        // Compared by identity: asking for another document replaces the manager and drops every
        // cached thumbnail.
        if (instance == null || instance.document != document) {
            instance = new PdfPreviewBitmapManager(document);
        }
        return instance;
    }

    public void loadBitmap(ImageView imageView, int page) {
        Bitmap bitmap = bitmaps.get(page);
        if (bitmap == null) {
            // At least 1x1, because createBitmap throws on a zero width or height, which an image
            // view has before layout.
            bitmap = Bitmap.createBitmap(Math.max(imageView.getWidth(), 1), Math.max(imageView.getHeight(), 1),
                    Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.WHITE);
            // Cached at the size of the first view that asked; later views of another size get
            // this same bitmap.
            bitmaps.put(page, bitmap);
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Shows the page's thumbnail only when it has been made already.
     */
    public static void loadCachedBitmap(ImageView imageView, int page) {
        // Static, so it needs no document; it does nothing before a manager exists.
        Bitmap bitmap = instance != null ? instance.bitmaps.get(page) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void release(Context context, MuPDFCore document) {
        // Releasing a document other than the current one leaves the manager in place.
        if (instance != null && instance.document == document) {
            instance = null;
        }
    }
}
