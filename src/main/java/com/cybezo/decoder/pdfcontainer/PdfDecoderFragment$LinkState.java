package com.cybezo.decoder.pdfcontainer;

/**
 * How taps treat the links of a page: INHIBIT ignores them, HIGHLIGHT also marks them.
 */
enum PdfDecoderFragment$LinkState {
    /**
     * DEFAULT follows links without marking them.
     */
    DEFAULT, HIGHLIGHT, INHIBIT
}
