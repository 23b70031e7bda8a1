package com.cybezo.model.doctype;

/**
 * Extension categories the server gives files.
 */
public enum DocumentType {
    /**
     * other covers files that fall in none of the named categories.
     */
    image, document, text, cad, markdown, other
}
