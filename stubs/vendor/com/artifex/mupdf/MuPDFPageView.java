/*
 * Stand-in for MuPDF's MuPDFPageView: a page of the reader. A blank page has one quality and no
 * annotations.
 */
package com.artifex.mupdf;

import android.content.Context;

public class MuPDFPageView extends PageView implements MuPDFView {
    public MuPDFPageView(Context context) {
        super(context);
    }

    @Override
    public void deselectAnnotation() {
    }

    /**
     * Does nothing here, unlike MuPDF.
     */
    @Override
    public void updateHq(boolean update) {
    }

    @Override
    public void removeHq() {
    }
}
