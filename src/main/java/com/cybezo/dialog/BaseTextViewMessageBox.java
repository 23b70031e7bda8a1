package com.cybezo.dialog;

/**
 * Message box whose content is a text.
 */
public abstract class BaseTextViewMessageBox extends BaseMessageBox {
}
