package com.cybezo.dialog;

/**
 * Kind of toast: plain text, or text with the error icon.
 */
public enum ToastType {
    /**
     * Lowercase names; valueOf only accepts these exact spellings.
     */
    info, error
}
