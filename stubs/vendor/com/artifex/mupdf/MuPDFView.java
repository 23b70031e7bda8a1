/*
 * Stand-in for MuPDF's MuPDFView, what the reader asks of a page.
 */
package com.artifex.mupdf;

public interface MuPDFView {
    void deselectAnnotation();

    /**
     * Renders the visible part of the page in full quality.
     */
    void updateHq(boolean update);

    void removeHq();
}
